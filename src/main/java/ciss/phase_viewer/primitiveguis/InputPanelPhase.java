package ciss.phase_viewer.primitiveguis;

import ciss.phase_viewer.common.Command;
import ciss.phase_viewer.inputinterface.DataManager;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.inputinterface.InputInterfacePrimitiveEntry;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretListener;

/**
 * A labelled field bound to an input entry, with a choice of its unit for lengths, energies and
 * angles. Each edit writes the value and unit; an empty field removes the entry, and in a field
 * with a unit a text that is not a number is shown in red and not written.
 */
public class InputPanelPhase extends JPanel {
    /** the units of each unit kind: 3 length, 4 energy, 6 angle; 0 is none */
    private static final String[][] UNITS = {null, null, null, {"bohr", "angstrom", "nm"},
					     {"hartree", "rydberg", "eV"}, null, {"degree", "radian"}};
    private Field field;
    private JComboBox units;

    /**
     * @param unitKind 0 for none, 3 length, 4 energy, 6 angle
     */
    public InputPanelPhase(String[] specs, InputInterface ii, String label, int unitKind, int columns, EventListener listener) {
	add(new JLabel(label));
	InputInterfacePrimitiveEntry entry = ii.getInputInterfacePrimitiveEntry(specs[0]);
	field = new Field(specs[0], ii, entry.getValue(), columns);
	add(field);
	if (unitKind < UNITS.length && UNITS[unitKind] != null) {
	    units = new JComboBox(UNITS[unitKind]);
	    for (String unit : UNITS[unitKind]) {
		if (unit.equalsIgnoreCase(entry.getUnit())) units.setSelectedItem(unit);
	    }
	    units.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			field.execute(e);
		    }
		});
	    add(units);
	}
	if (listener instanceof CaretListener) field.addCaretListener((CaretListener) listener);
    }

    public JTextField getTextField() {
	return field;
    }

    public void setEnabled(boolean enabled) {
	super.setEnabled(enabled);
	field.setEnabled(enabled);
	if (units != null) units.setEnabled(enabled);
    }

    /**
     * The field, which writes its entry.
     */
    private class Field extends JTextField implements Command {
	private String spec;
	private InputInterface ii;
	private String written;

	Field(String spec, InputInterface ii, String value, int columns) {
	    super(value, columns);
	    this.spec = spec;
	    this.ii = ii;
	    written = value;
	}

	public void execute(EventObject e) {
	    String text = getText().trim();
	    String unit = units == null ? "" : (String) units.getSelectedItem();
	    boolean number = units == null || text.length() == 0 || DataManager.isNumber(text);
	    setForeground(number ? Color.black : Color.red);
	    if (getForeground() == Color.red || (text.equals(written) && e.getSource() == this)) return;
	    written = text;
	    InputInterfacePrimitiveEntry entry = ii.getInputInterfacePrimitiveEntry(spec);
	    String[] names = spec.split("\\.");
	    entry.saveState();
	    entry.setName(names[names.length - 1]);
	    entry.setValue(text);
	    entry.setUnit(text.length() == 0 ? "" : unit);
	    if (text.length() == 0) {
		ii.removeEntry(entry, this);
	    } else {
		ii.replaceEntry(entry, this);
	    }
	}
    }
}
