package ciss.phase_viewer.primitiveguis;

import ciss.phase_viewer.inputinterface.InputInterface;

import java.util.EventListener;

/**
 * A labelled choice of the unit of input entries; it writes the unit and keeps the value.
 */
public class ChoicePanelPhaseUnit extends ChoicePanelPhase {

    public ChoicePanelPhaseUnit(String[] specs, InputInterface ii, String label, String[] choices, EventListener listener) {
	super(new ComboBoxPhase(choices, specs, ii, true), label, ii.getInputInterfacePrimitiveEntry(specs[0]).getUnit(), null, listener);
    }
}
