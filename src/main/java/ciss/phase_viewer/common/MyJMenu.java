package ciss.phase_viewer.common;

import javax.swing.JMenu;

/**
 * Menu with a mnemonic.
 */
public class MyJMenu extends JMenu {

    /**
     * @param tearOff whether the menu can be torn off
     */
    public MyJMenu(String text, int mnemonic, boolean tearOff) {
	super(text, tearOff);
	setMnemonic(mnemonic);
    }
}
