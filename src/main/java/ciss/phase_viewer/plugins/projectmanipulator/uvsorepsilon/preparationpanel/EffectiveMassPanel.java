/*
 * Edits the effective-mass settings of the epsilon input, all under keys beginning epsilon.mass.:
 * a sw_mass on/off switch, a direction vector nx, ny, nz, a point choice with a shift, and k-point
 * and band indices. Unlike the sibling panels, SubPanel is built from the whole ProjectInfo rather
 * than from its InputInterface. createGUI first builds every control, then registers which
 * controls depend on the sw_mass and point choices, and finally stacks the four rows vertically.
 */
package ciss.phase_viewer.plugins.projectmanipulator.uvsorepsilon.preparationpanel;

import ciss.phase_viewer.plugins.projectmanipulator.phase.PhaseInputItems;
import ciss.phase_viewer.primitiveguis.ChoicePanelPhase;
import ciss.phase_viewer.primitiveguis.InputPanelPhase;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.ProjectManipulator;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

public class EffectiveMassPanel extends ProjectManipulator {

    public EffectiveMassPanel(ProjectInfo projectInfo) {
	super(projectInfo);
    }

    public void initializeProject() {
    }

    public void init() {
	setLayout(new BorderLayout());
	add(new SubPanel(projectInfo), BorderLayout.NORTH);
    }

    private Logger logger = Logger.getLogger(EffectiveMassPanel.class.getName());

    class SubPanel extends PhaseInputItems {
	SubPanel(ProjectInfo projectInfo) {
	    super(projectInfo);
	}

	public void createGUI() {
	    String mass = "epsilon.mass.";

	    JPanel psw = null;
	    ChoicePanelPhase cppswmass = null;
	    {
		String[] specswmass = { mass + "sw_mass" };
		cppswmass = new ChoicePanelPhase(specswmass, inputInterface, "sw_mass", PhaseInputItems.ON_OFF, PhaseInputItems.ON_OFF_DUPLI, this);
		psw = new JPanel();
		// The empty panels on either side pad the switch within the panel's default flow layout.
		psw.add(new JPanel());
		psw.add(cppswmass);
		psw.add(new JPanel());
	    }

	    InputPanelPhase ippnx = null, ippny = null, ippnz = null;
	    JPanel pdirection = null;
	    {
		String[] specnx = { mass + "direction.nx" };
		String[] specny = { mass + "direction.ny" };
		String[] specnz = { mass + "direction.nz" };
		ippnx = new InputPanelPhase(specnx, inputInterface, "nx", 0, 5, this);
		ippny = new InputPanelPhase(specny, inputInterface, "ny", 0, 5, this);
		ippnz = new InputPanelPhase(specnz, inputInterface, "nz", 0, 5, this);
		pdirection = new JPanel();
		pdirection.setBorder(new TitledBorder("direction"));
		pdirection.setLayout(new BoxLayout(pdirection, BoxLayout.X_AXIS));
		pdirection.add(ippnx);
		pdirection.add(ippny);
		pdirection.add(ippnz);
	    }

	    String[] specpoint = { mass + "point" };
	    // NO_SELECTION comes first, so the indices used for point below map as 0 = NO_SELECTION, 1
	    // = band_edge and 2 = input.
	    String[] pointChoices = { PhaseInputItems.NO_SELECTION, "band_edge", "input" };
	    ChoicePanelPhase cpppoint = new ChoicePanelPhase(specpoint, inputInterface, "point", pointChoices, this);
	    String[] specshift = { mass + "shift" };
	    String[] specik = { mass + "ik" };
	    String[] specib = { mass + "ib" };
	    InputPanelPhase ippshift = new InputPanelPhase(specshift, inputInterface, "shift", 0, 5, this);
	    JPanel pp = new JPanel();
	    pp.setLayout(new GridLayout(1, 2));
	    pp.add(cpppoint);
	    pp.add(ippshift);

	    InputPanelPhase ippik = new InputPanelPhase(specik, inputInterface, "k-point index", 0, 5, this);
	    InputPanelPhase ippib = new InputPanelPhase(specib, inputInterface, "band index", 0, 5, this);
	    JPanel ppinds = new JPanel();
	    ppinds.setLayout(new BoxLayout(ppinds, BoxLayout.X_AXIS));
	    ppinds.add(ippik);
	    ppinds.add(ippib);

	    {
		// ik and ib are registered under point indices 0 and 1, that is NO_SELECTION and
		// band_edge, and only with point, not with sw_mass; registration comes after construction
		// because every control must already exist.
		int[] pointDisable = { 0, 1 };
		cpppoint.registerDisabableGUI(pointDisable, ippik);
		cpppoint.registerDisabableGUI(pointDisable, ippib);

		// Direction, point and shift are registered under indices 0 and 2 of the sw_mass option
		// list.
		int[] massDisable = { 0, 2 };
		cppswmass.registerDisabableGUI(massDisable, ippnx);
		cppswmass.registerDisabableGUI(massDisable, ippny);
		cppswmass.registerDisabableGUI(massDisable, ippnz);
		cppswmass.registerDisabableGUI(massDisable, cpppoint);
		cppswmass.registerDisabableGUI(massDisable, ippshift);
	    }

	    // The sub panel replaces its own layout with a vertical box holding, from top to bottom,
	    // the switch, the direction, the point with its shift, and the indices.
	    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	    add(psw);
	    add(pdirection);
	    add(pp);
	    add(ppinds);
	}
    }
}
