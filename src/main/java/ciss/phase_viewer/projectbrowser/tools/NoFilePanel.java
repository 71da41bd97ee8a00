package ciss.phase_viewer.projectbrowser.tools;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shown in a result tab instead of the results when the tab's file is missing or can't be used.
 */
public class NoFilePanel extends JPanel {

    /**
     * Tells that the file does not exist.
     * @param fileId identifier of the file, such as "F_DYNM"
     */
    public NoFilePanel(String fileId) {
	this(fileId, "does not exist");
    }

    /**
     * @param fileId identifier of the file
     * @param message what is wrong with it, such as "is invalid"
     */
    public NoFilePanel(String fileId, String message) {
	JLabel label = new JLabel(fileId + " " + message);
	label.setForeground(Color.red);
	add(label);
    }
}
