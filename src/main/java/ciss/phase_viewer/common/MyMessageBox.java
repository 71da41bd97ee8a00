package ciss.phase_viewer.common;

import javax.swing.JOptionPane;

/**
 * Tells the user a message, in a dialog or on the console.
 */
public class MyMessageBox {

    /**
     * @param text message
     * @param consoleOnly whether to print it only, with no dialog
     */
    public void setText(String text, boolean consoleOnly) {
	System.out.println(text);
	if (!consoleOnly) {
	    JOptionPane.showMessageDialog(null, text);
	}
    }
}
