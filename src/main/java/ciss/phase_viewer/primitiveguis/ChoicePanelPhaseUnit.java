package ciss.phase_viewer.primitiveguis;

import ciss.phase_viewer.common.ConstParameters;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.inputinterface.InputInterfacePrimitiveEntry;

import java.util.EventListener;

/**
 * A labelled choice of the unit of input entries; it writes the unit and keeps the value. The
 * combo box writes the first entry, this panel the others.
 */
public class ChoicePanelPhaseUnit extends ChoicePanelPhase {

    public ChoicePanelPhaseUnit(String[] specs, InputInterface ii, String label, String[] choices, EventListener listener) {
	super(new ComboBoxPhase(choices, specs, ii, true), label, ii.getInputInterfacePrimitiveEntry(specs[0]).getUnit(), null, listener);
	getComboBox().addActionListener(e -> {
	    String unit = ((String) getComboBox().getSelectedItem()).trim();
	    for (int i = 1; i < specs.length; i++) {
		InputInterfacePrimitiveEntry entry = ii.getInputInterfacePrimitiveEntry(specs[i]);
		entry.saveState();
		entry.setUnit(unit.equalsIgnoreCase(ConstParameters.NO_SELECTION) ? "" : unit);
		ii.replaceEntry(entry, this);
	    }
	});
    }
}
