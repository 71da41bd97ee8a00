/*
 * Gives each item of the combo's popup list its own tool tip, taken by index from the array set
 * through setToolTips.
 */
package ciss.phase_viewer.primitiveguis;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Combo box whose items each show their own tool tip in the list.
 */
public class ToolTippedCombo extends JComboBox {
    private String[] toolTips;

    public ToolTippedCombo(String[] items) {
	super(items);
	setRenderer(new DefaultListCellRenderer() {
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
		    Component c = super.getListCellRendererComponent(list, value, index, selected, focus);
		    // Index -1 (the closed box), a null array or an index past its end leaves the list's
		    // previous tool tip in place.
		    if (toolTips != null && index >= 0 && index < toolTips.length) list.setToolTipText(toolTips[index]);
		    return c;
		}
	    });
    }

    public void setToolTips(String[] toolTips) {
	this.toolTips = toolTips;
    }
}
