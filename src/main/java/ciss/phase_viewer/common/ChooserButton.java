/*
 * A button that opens a file chooser when clicked and writes the absolute path of the chosen file
 * or directory into its linked text component. The constructors store the mode and the text
 * component, and init registers the click listener. Each click runs bootFileChooser, which builds
 * a new chooser and sets its selection mode from the mode field. If the user cancels, the text is
 * left unchanged.
 */
package ciss.phase_viewer.common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.text.JTextComponent;

public class ChooserButton extends JButton {

	/**
	 * Mode values compared in bootFileChooser; any other int makes a click print a message and
	 * open no dialog.
	 */
	public static final int DIRECTORY = 0;

	public static final int FILES = 1;

	private int mode = FILES;

	private String dir;

	private JTextComponent tc;

	public ChooserButton() {
		super("choose");
		init();
	}

	public ChooserButton(int mode, JTextComponent tc) {
		super("choose");
		this.mode = mode;
		this.tc = tc;
		init();
	}

	public ChooserButton(String text, int mode, JTextComponent tc) {
		super(text);
		this.mode = mode;
		this.tc = tc;
		init();
	}


	private void init() {
		addActionListener(new ActionListener() {


			public void actionPerformed(final ActionEvent e) {
				bootFileChooser();
			}

		});
	}


	private void bootFileChooser() {
		final ChaseFileChooser fdlg = new ChaseFileChooser();
		fdlg.setDialogType(JFileChooser.CUSTOM_DIALOG);
		fdlg.setDialogTitle("choose");

		// Each dialog starts in the JVM's working directory, not the last directory chosen.
		fdlg.setCurrentDirectory(new File(System.getProperty("user.dir")));
		if (mode == FILES) {
			fdlg.setFileSelectionMode(JFileChooser.FILES_ONLY);
		} else if (mode == DIRECTORY) {
			fdlg.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		} else {
			System.out.println("wrong specification of mode");
			return;
		}
		final int value = fdlg.showDialog(tc, "Select");
		// Cancel or close leaves both dir and the text component unchanged.
		if (value != JFileChooser.APPROVE_OPTION) {
			return;
		}

		dir = fdlg.getSelectedFile().getAbsolutePath();
		tc.setText(dir);
	}

}
