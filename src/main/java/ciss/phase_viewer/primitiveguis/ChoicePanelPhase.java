package ciss.phase_viewer.primitiveguis;

import ciss.phase_viewer.common.ConstParameters;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.inputinterface.InputInterfacePrimitiveEntry;

import java.awt.event.ActionListener;
import java.util.EventListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A labelled choice bound to an input entry. It starts at the entry's value, found among the
 * choices or their other spellings, and writes the choice back; NO_SELECTION removes the entry.
 */
public class ChoicePanelPhase extends JPanel {
    public static final String NO_SELECTION = ConstParameters.NO_SELECTION;
    private ComboBoxPhase combo;

    public ChoicePanelPhase(String[] specs, InputInterface ii, String label, String[] choices, EventListener listener) {
	this(specs, ii, label, choices, null, listener);
    }

    /**
     * @param dupliChoices other spellings of the choices, index for index, or null
     */
    public ChoicePanelPhase(String[] specs, InputInterface ii, String label, String[] choices, String[] dupliChoices,
			    EventListener listener) {
	this(new ComboBoxPhase(choices, specs, ii), label, ii.getInputInterfacePrimitiveEntry(specs[0]).getValue(), dupliChoices, listener);
    }

    /**
     * @param current the entry's value or unit to start at
     */
    protected ChoicePanelPhase(ComboBoxPhase combo, String label, String current, String[] dupliChoices, EventListener listener) {
	this.combo = combo;
	combo.dupliChoices = dupliChoices;
	if (label != null) add(new JLabel(label));
	add(combo);
	combo.selectChoice(current);
	if (listener instanceof ActionListener) combo.addActionListener((ActionListener) listener);
	combo.disableRegisteredGUI();
    }

    public JComboBox getComboBox() {
	return combo;
    }

    /**
     * Disables the component while one of the choices at the given indices is chosen.
     */
    public void registerDisabableGUI(int[] indices, JComponent component) {
	combo.setDisabableGUI(indices, component);
	combo.disableRegisteredGUI();
    }

    public void setEnabled(boolean enabled) {
	super.setEnabled(enabled);
	combo.setEnabled(enabled);
    }
}
