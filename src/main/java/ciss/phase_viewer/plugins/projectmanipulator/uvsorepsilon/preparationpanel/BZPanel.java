/*
 * Edits the Brillouin-zone integration settings of the epsilon input: init places a SubPanel at
 * the top of a BorderLayout, and its createGUI binds two choice controls to the project's
 * InputInterface under the keys epsilon.BZ_integration.method and epsilon.BZ_integration.spin.
 */
package ciss.phase_viewer.plugins.projectmanipulator.uvsorepsilon.preparationpanel;

import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.plugins.projectmanipulator.phase.PhaseInputItems;
import ciss.phase_viewer.primitiveguis.ChoicePanelPhase;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.ProjectManipulator;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * Manipulates $epsilon.in (Settings for Brillouin zone integration)
 * In this file (file_epsilon) we can set parameters dedicated to compute dielectric function included in $epsilon.in
 *
 * You can chose the integration method and the spin.
 */
public class BZPanel extends ProjectManipulator {

    public BZPanel(ProjectInfo projectInfo) {
	super(projectInfo);
    }

    public void initializeProject() {
    }

    public void init() {
	setLayout(new BorderLayout());
	// Placing the sub panel in NORTH keeps it at its preferred height instead of stretching it to
	// fill the tab.
	add(new SubPanel(projectInfo.getInputInterface()), BorderLayout.NORTH);
    }

    private Logger logger = Logger.getLogger(BZPanel.class.getName());

    class SubPanel extends PhaseInputItems {
	SubPanel(InputInterface inputInterface) {
	    super(inputInterface);
	}

	public void createGUI() {
	    String[] specmethod = { "epsilon.BZ_integration.method" };
	    // Each ChoicePanelPhase gets its key, the InputInterface, a label and this option list;
	    // adding another method means adding its string here.
	    String[] methodchoice = { "parabolic", "gaussian", "tetrahedron" };
	    ChoicePanelPhase method = new ChoicePanelPhase(specmethod, inputInterface, "method", methodchoice, this);

	    String[] specspin = { "epsilon.BZ_integration.spin" };
	    String[] spinchoice = { "both", "major", "minor" };
	    ChoicePanelPhase spin = new ChoicePanelPhase(specspin, inputInterface, "spin", spinchoice, this);

	    JPanel p = new JPanel();
	    // A one-row, two-column grid gives method and spin equal widths side by side.
	    p.setLayout(new GridLayout(1, 2));
	    p.add(method);
	    p.add(spin);
	    add(p);
	}
    }
}
