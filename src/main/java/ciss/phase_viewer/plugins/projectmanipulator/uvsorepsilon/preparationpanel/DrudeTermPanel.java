/*
 * Edits the Drude-term settings of the epsilon input: init places a SubPanel at the top of a
 * BorderLayout, and createGUI binds five controls to the project's InputInterface under keys
 * beginning epsilon.drude_term. An on/off drude switch, built from the shared ON_OFF and
 * ON_OFF_DUPLI lists in PhaseInputItems, shares the first row with the effective-mass field. The
 * damping factor, conductivity and plasma frequency fields share the second row.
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

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * Manipulates $epsilon.in (Settings for DrudeTermPanel)
 * In this file (file_epsilon) we can set parameters dedicated to compute dielectric function included in $epsilon.in
 *
 * You can chose parameters of Drude term.
 */
public class DrudeTermPanel extends ProjectManipulator {

    public DrudeTermPanel(ProjectInfo projectInfo) {
	super(projectInfo);
    }

    public void initializeProject() {
    }

    public void init() {
	setLayout(new BorderLayout());
	add(new SubPanel(projectInfo.getInputInterface()), BorderLayout.NORTH);
    }

    private Logger logger = Logger.getLogger(DrudeTermPanel.class.getName());

    class SubPanel extends PhaseInputItems {
	SubPanel(InputInterface inputInterface) {
	    super(inputInterface);
	}

	public void createGUI() {
	    String[] specdrude = { "epsilon.drude_term.drude" };
	    // No registerDisabableGUI call links this switch to the four fields below, unlike the
	    // dependent fields in EffectiveMassPanel.
	    ChoicePanelPhase drude = new ChoicePanelPhase(specdrude, inputInterface, "drude", PhaseInputItems.ON_OFF, PhaseInputItems.ON_OFF_DUPLI, this);

	    String[] specmass = { "epsilon.drude_term.effective_mass" };
	    InputPanelPhase mass = new InputPanelPhase(specmass, inputInterface, "effective mass", 0, 15, this);

	    String[] specdamp = { "epsilon.drude_term.damping_factor" };
	    InputPanelPhase damp = new InputPanelPhase(specdamp, inputInterface, "damping factor", 0, 15, this);

	    String[] speccond = { "epsilon.drude_term.conductivity" };
	    InputPanelPhase cond = new InputPanelPhase(speccond, inputInterface, "conductivity", 0, 15, this);

	    String[] specplasma = { "epsilon.drude_term.plasma_frequency" };
	    InputPanelPhase plasma = new InputPanelPhase(specplasma, inputInterface, "plasma frequency", 0, 15, this);

	    // The first row uses a 1x2 grid for equal halves, while the second uses a horizontal box
	    // so that three fields fit in one row; the outer vertical box stacks the two rows.
	    JPanel p1 = new JPanel();
	    p1.setLayout(new GridLayout(1, 2));
	    p1.add(drude);
	    p1.add(mass);
	    
	    JPanel p2 = new JPanel();
	    p2.setLayout(new BoxLayout(p2, BoxLayout.X_AXIS));
	    p2.add(damp);
	    p2.add(cond);
	    p2.add(plasma);
	    
	    JPanel p = new JPanel();
	    p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
	    p.add(p1);
	    p.add(p2);
	    add(p);
	}
    }
}
