/*
 * Lays out three titled groups from top to bottom: the method with its time step and the force
 * limit, then the GDIIS settings, then the cell switches. Each field is bound to one input key
 * built from TAG, except the force limit, whose key lies outside structure_evolution. The method
 * choice disables the GDIIS fields by its selected index, so the order of METHODS and the index
 * array below must change together.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel;

import ciss.phase_viewer.plugins.projectmanipulator.phase.PhaseInputItems;
import ciss.phase_viewer.primitiveguis.ChoicePanelPhase;
import ciss.phase_viewer.primitiveguis.InputPanelPhase;
import ciss.phase_viewer.projectbrowser.ProjectInfo;

import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

/**
 * How the atoms (and the cell) move: the method of structure_evolution and its time step, the
 * GDIIS settings (enabled only for gdiis), the stress and the optimization of the lattice, and
 * the force at which the optimization stops (accuracy.force_convergence.max_force).
 */
public class StructuralEvolutionPanelPanel extends PhaseInputItems {
    private static Logger logger = Logger.getLogger(StructuralEvolutionPanelPanel.class.getName());
    /**
     * Prefix for the structure_evolution keys built in createGUI.
     */
    private static final String TAG = "structure_evolution.";
    /** index 1 is gdiis */
    private static final String[] METHODS = {NO_SELECTION, "gdiis", "bfgs", "cg", "quench", "velocity_verlet",
					     "temperature_control"};

    public StructuralEvolutionPanelPanel(ProjectInfo projectInfo) {
	super(projectInfo);
    }

    public void createGUI() {
	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	JPanel pmethod = new JPanel(new GridLayout(1, 3));
	pmethod.setBorder(new TitledBorder("method"));
	ChoicePanelPhase method = new ChoicePanelPhase(new String[] {TAG + "method"}, inputInterface, "method", METHODS, this);
	pmethod.add(method);
	pmethod.add(new InputPanelPhase(new String[] {TAG + "dt"}, inputInterface, "time step", 0, 6, this));
	pmethod.add(new InputPanelPhase(new String[] {"accuracy.force_convergence.max_force"}, inputInterface, "max. force", 0, 6, this));

	JPanel pgdiis = new JPanel(new GridLayout(1, 2));
	pgdiis.setBorder(new TitledBorder("gdiis"));
	InputPanelPhase box = new InputPanelPhase(new String[] {TAG + "gdiis.gdiis_box_size"}, inputInterface, "box size", 0, 4, this);
	String[] initial = {NO_SELECTION, "cg", "quench", "bfgs"};
	ChoicePanelPhase init = new ChoicePanelPhase(new String[] {TAG + "gdiis.initial_method"}, inputInterface, "initial method", initial, this);
	pgdiis.add(box);
	pgdiis.add(init);
	// This holds every METHODS index except 1. With gdiis picked (index 1), box size and initial
	// method stay enabled. No selection (0) or any other method, for example cg at 3, disables
	// them. A method added to METHODS needs its index added here too.
	int[] notGdiis = {0, 2, 3, 4, 5, 6};
	method.registerDisabableGUI(notGdiis, box);
	method.registerDisabableGUI(notGdiis, init);

	JPanel pcell = new JPanel(new GridLayout(1, 2));
	pcell.setBorder(new TitledBorder("cell"));
	// Passing ON_OFF_DUPLI lets a stored 1 or 0 show as on or off.
	ChoicePanelPhase stress = new ChoicePanelPhase(new String[] {TAG + "stress.sw_stress"}, inputInterface, "stress", ON_OFF, ON_OFF_DUPLI, this);
	ChoicePanelPhase lattice = new ChoicePanelPhase(new String[] {TAG + "lattice.sw_optimize_lattice"}, inputInterface,
							"optimize lattice", ON_OFF, ON_OFF_DUPLI, this);
	pcell.add(stress);
	pcell.add(lattice);

	add(pmethod);
	add(pgdiis);
	add(pcell);
    }
}
