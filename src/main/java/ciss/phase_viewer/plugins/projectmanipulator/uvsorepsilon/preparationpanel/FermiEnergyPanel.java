/*
 * Edits the Fermi-energy settings of the epsilon input: init places a SubPanel at the top of a
 * BorderLayout, and createGUI binds two controls to the project's InputInterface under keys
 * beginning epsilon.fermi_energy. One is a read_efermi on/off switch built from the shared ON_OFF
 * lists, and the other is an efermi value field.
 */
package ciss.phase_viewer.plugins.projectmanipulator.uvsorepsilon.preparationpanel;

import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.plugins.projectmanipulator.phase.PhaseInputItems;
import ciss.phase_viewer.primitiveguis.ChoicePanelPhase;
import ciss.phase_viewer.primitiveguis.InputPanelPhase;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.ProjectManipulator;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * Manipulates $epsilon.in (Settings for Fermi energy )
 * In this file (file_epsilon) we can set parameters dedicated to compute dielectric function included in $epsilon.in
 *
 * You can chose parameters of Fermi energy
 *
 */
public class FermiEnergyPanel extends ProjectManipulator {

    public FermiEnergyPanel(ProjectInfo projectInfo) {
	super(projectInfo);
    }

    public void initializeProject() {
    }

    public void init() {
	setLayout(new BorderLayout());
	add(new SubPanel(projectInfo.getInputInterface()), BorderLayout.NORTH);
    }

    private Logger logger = Logger.getLogger(FermiEnergyPanel.class.getName());

    class SubPanel extends PhaseInputItems {
	SubPanel(InputInterface inputInterface) {
	    super(inputInterface);
	}

	public void createGUI() {
	    String[] specread = { "epsilon.fermi_energy.read_efermi" };
	    // No registerDisabableGUI call links the efermi field to this switch here, as
	    // EffectiveMassPanel does for its dependent fields.
	    ChoicePanelPhase read = new ChoicePanelPhase(specread, inputInterface, "read Fermi energy", PhaseInputItems.ON_OFF, PhaseInputItems.ON_OFF_DUPLI, this);

	    String[] specefermi = { "epsilon.fermi_energy.efermi" };
	    InputPanelPhase fermi = new InputPanelPhase(specefermi, inputInterface, "Fermi energy", 0, 15, this);

	    JPanel p = new JPanel();
	    // A one-row, two-column grid sets the switch and the value field side by side at equal
	    // widths.
	    p.setLayout(new GridLayout(1, 2));
	    p.add(read);
	    p.add(fermi);
	    add(p);
	}
    }
}
