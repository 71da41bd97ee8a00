package ciss.phase_viewer.primitiveguis;

import ciss.phase_viewer.filebrowser.FileBrowserUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * A button for a file that a program writes into a directory, and a choice of what the button
 * does with it: open it (an image in the image viewer, another file with the "program" setting)
 * or edit it (the "editor" setting).
 */
public class ComboButton extends JPanel implements ActionListener {
    private static Logger logger = Logger.getLogger(ComboButton.class.getName());
    private static final String[] ACTIONS = {"open", "edit"};
    private String path;
    private JComboBox actions = new JComboBox(ACTIONS);

    /**
     * @param dir the directory
     * @param fileName the file in it
     */
    public ComboButton(String dir, String fileName) {
	path = new File(dir, fileName).getPath();
	JButton button = new JButton(fileName);
	button.setToolTipText(path);
	button.addActionListener(this);
	add(actions);
	add(button);
    }

    /**
     * Does the chosen action; a file not written yet is reported.
     */
    public void actionPerformed(ActionEvent e) {
	if (!new File(path).isFile()) {
	    logger.warn("no file " + path);
	    JOptionPane.showMessageDialog(this, path + " does not exist (yet).");
	    return;
	}
	FileBrowserUtils.bootProgram(actions.getSelectedIndex() == 1, path);
    }
}
