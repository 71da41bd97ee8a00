/*
 * Wraps the density-of-states settings in a ProjectManipulator whose init places one SubPanel at
 * the top of the tab. The SubPanel binds four fields to keys under postprocessing.dos and lets the
 * switch disable the other three.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel.postprocessing;

import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.plugins.projectmanipulator.phase.PhaseInputItems;
import ciss.phase_viewer.primitiveguis.ChoicePanelPhase;
import ciss.phase_viewer.primitiveguis.InputPanelPhase;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.ProjectManipulator;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import org.apache.log4j.Logger;

/**
 * The density of states that the calculation writes (F_DOS, dos.data): postprocessing.dos, its
 * switch, the method, the energy step and the width of the gaussians. The settings are enabled
 * only while the switch is on.
 */
public class DosPanel extends ProjectManipulator {
    private Logger logger = Logger.getLogger(DosPanel.class.getName());

    public DosPanel(ProjectInfo projectInfo) {
	super(projectInfo);
    }

    public void initializeProject() {
    }

    /**
     * init reads the input interface from projectInfo when it is called, so that interface has to
     * be loaded by then.
     */
    public void init() {
	setLayout(new BorderLayout());
	add(new SubPanel(projectInfo.getInputInterface()), BorderLayout.NORTH);
    }

    class SubPanel extends PhaseInputItems {
	SubPanel(InputInterface inputInterface) {
	    super(inputInterface);
	}

	public void createGUI() {
	    String tag = "postprocessing.dos.";
	    // The 2 by 2 grid fills row by row in add order: switch and method on top, energy step and
	    // gaussian width below.
	    setLayout(new GridLayout(2, 2));
	    ChoicePanelPhase sw = new ChoicePanelPhase(new String[] {tag + "sw_dos"}, inputInterface, "density of states", ON_OFF, ON_OFF_DUPLI, this);
	    String[] methods = {NO_SELECTION, "gaussian", "tetrahedral"};
	    ChoicePanelPhase method = new ChoicePanelPhase(new String[] {tag + "method"}, inputInterface, "method", methods, this);
	    InputPanelPhase de = new InputPanelPhase(new String[] {tag + "deltaE"}, inputInterface, "dE", 4, 6, this);
	    InputPanelPhase variance = new InputPanelPhase(new String[] {tag + "variance"}, inputInterface, "gaussian width", 4, 6, this);
	    // ON_OFF index 0 (no selection) or 2 (off) disables method, dE and width; index 1, on,
	    // enables them.
	    int[] off = {0, 2};
	    sw.registerDisabableGUI(off, method);
	    sw.registerDisabableGUI(off, de);
	    sw.registerDisabableGUI(off, variance);
	    add(sw);
	    add(method);
	    add(de);
	    add(variance);
	}
    }
}
