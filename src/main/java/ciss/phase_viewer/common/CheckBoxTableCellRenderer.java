package ciss.phase_viewer.common;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a table cell as a check box, ticked when the cell holds Boolean true or the text "true".
 */
public class CheckBoxTableCellRenderer extends JCheckBox implements TableCellRenderer {

    public CheckBoxTableCellRenderer() {
	this("");
    }

    /**
     * @param text the label beside the box
     */
    public CheckBoxTableCellRenderer(String text) {
	super(text);
	setHorizontalAlignment(SwingConstants.CENTER);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
						   int row, int column) {
	setSelected(value != null && Boolean.valueOf(value.toString().trim()).booleanValue());
	setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
	setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
	return this;
    }
}
