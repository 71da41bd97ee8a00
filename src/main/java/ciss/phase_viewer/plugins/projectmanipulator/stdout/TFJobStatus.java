/*
 * Read-only, centred text field for one job-status value, titled by a border; the same bold
 * 12-point monospaced font is used for both the text and the border title.
 */
package ciss.phase_viewer.plugins.projectmanipulator.stdout;

import java.awt.Font;

import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

class TFJobStatus extends JTextField {
    public TFJobStatus(String title, int column) {
	super(column);

	setEditable(false);
	setHorizontalAlignment(SwingConstants.CENTER);

	Font font = new Font("Monospaced", Font.BOLD, 12);
	setFont(font);
	TitledBorder border = new TitledBorder(title);
	border.setTitleFont(font);
	setBorder(border);
    }
}
