package ciss.phase_viewer.common;

import javax.swing.JMenuItem;

/**
 * Menu item with a mnemonic.
 */
public class MyJMenuItem extends JMenuItem {

    public MyJMenuItem(String text, int mnemonic) {
	super(text, mnemonic);
    }
}
