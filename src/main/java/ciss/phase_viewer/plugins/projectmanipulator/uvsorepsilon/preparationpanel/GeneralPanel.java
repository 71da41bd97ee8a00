/*
 * Lays out the tab for switching the dielectric function on or off. init puts one SubPanel at the
 * top of a BorderLayout, and that SubPanel's createGUI adds a single on/off choice bound to
 * epsilon.sw_epsilon of the project's input interface. initializeProject is empty, so showing the
 * tab writes nothing into the input by itself.
 */
package ciss.phase_viewer.plugins.projectmanipulator.uvsorepsilon.preparationpanel;

import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.plugins.projectmanipulator.phase.PhaseInputItems;
import ciss.phase_viewer.primitiveguis.ChoicePanelPhase;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.ProjectManipulator;

import java.awt.BorderLayout;

import org.apache.log4j.Logger;

/**
 * Manipulates the general setting of the dielectric function: whether it is computed
 * (epsilon.sw_epsilon). The other tabs set its parts.
 */
public class GeneralPanel extends ProjectManipulator {
    private Logger logger = Logger.getLogger(GeneralPanel.class.getName());

    public GeneralPanel(ProjectInfo projectInfo) {
	super(projectInfo);
    }

    /**
     * Nothing is prepared in the project here; the only input this tab touches is the one the
     * choice below edits.
     */
    public void initializeProject() {
    }

    public void init() {
	setLayout(new BorderLayout());
	// The SubPanel is given this project's input interface, so the choice reads and writes the
	// input of the project shown.
	add(new SubPanel(projectInfo.getInputInterface()), BorderLayout.NORTH);
    }

    class SubPanel extends PhaseInputItems {
	SubPanel(InputInterface inputInterface) {
	    super(inputInterface);
	}

	public void createGUI() {
	    String[] specsw = { "epsilon.sw_epsilon" };
	    // The spec array holds one key, so this choice edits only epsilon.sw_epsilon, with the
	    // on/off lists of PhaseInputItems.
	    add(new ChoicePanelPhase(specsw, inputInterface, "compute the dielectric function", PhaseInputItems.ON_OFF, PhaseInputItems.ON_OFF_DUPLI, this));
	}
    }
}
