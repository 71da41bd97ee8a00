package ciss.phase_viewer.plugins.projectmanipulator.phase.resultsviewerpanel.tools;

import ciss.phase_viewer.primitiveguis.perlscriptexecuters.PerlScriptOption;
import ciss.phase_viewer.primitiveguis.perlscriptexecuters.TextOption;

import java.io.File;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Runs dynmdiff.pl, which prints how far each atom of two trajectory files lies apart, frame by
 * frame. Both files can be changed before the run; the frame to compare is an option.
 */
public class DynmDiffPanel extends PerlScriptPanel {
	private JTextField tffile1 = new JTextField(30);
	private JTextField tffile2 = new JTextField(30);

	/**
	 * Shows the window.
	 * @param file1 path of the first trajectory file
	 * @param file2 path of the second trajectory file
	 */
	public DynmDiffPanel(String file1, String file2) {
		super("diff of trajectories", new File(file1).getParent(), "dynmdiff.pl",
		      new PerlScriptOption[] {new TextOption("frame")}, new String[0]);
		tffile1.setText(file1);
		tffile2.setText(file2);
		getOptionsPanel().add(titled(tffile1, "file 1"));
		getOptionsPanel().add(titled(tffile2, "file 2"));
		revalidate();
	}

	private static JPanel titled(JTextField tf, String title) {
		JPanel p = new JPanel();
		p.setBorder(new TitledBorder(title));
		p.add(tf);
		return p;
	}

	protected String[] getArguments() {
		return new String[] {tffile1.getText().trim(), tffile2.getText().trim()};
	}
}
