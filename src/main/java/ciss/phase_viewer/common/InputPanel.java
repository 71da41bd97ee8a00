package ciss.phase_viewer.common;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A labelled text field for one value, not bound to an input file.
 */
public class InputPanel extends JPanel {

	/**
	 * @param label text before the field
	 * @param unitKind kind of unit of the value (kept, no unit is shown)
	 * @param columns width of the field in columns
	 */
	public InputPanel(String label, int unitKind, int columns) {
		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(new JLabel(label));
		add(new JTextField(columns));
	}
}
