package ciss.phase_viewer.projectbrowser.tools;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shown in a result tab while the tab's file is being read.
 */
public class LoadingFilePanel extends JPanel {

    /**
     * @param fileId identifier of the file, such as "F_DYNM"
     */
    public LoadingFilePanel(String fileId) {
	add(new JLabel("loading " + fileId + " ..."));
    }
}
