/*
 * Wraps the charge settings in a ProjectManipulator. init puts one SubPanel at the top of a
 * BorderLayout, built from the input interface that projectInfo holds at that moment. The SubPanel
 * binds each field to a key under postprocessing.charge, and each of its two switches governs its
 * own group of fields through registerDisabableGUI.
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

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

/**
 * The charge density that the calculation writes in real space (F_CHR, nfchr.cube):
 * postprocessing.charge, its switch, file type and title, and the partial charge of the states in
 * an energy range. The settings are enabled only while their switch is on.
 */
public class ChargePanel extends ProjectManipulator {
    private Logger logger = Logger.getLogger(ChargePanel.class.getName());

    public ChargePanel(ProjectInfo projectInfo) {
	super(projectInfo);
    }

    public void initializeProject() {
    }

    public void init() {
	setLayout(new BorderLayout());
	// NORTH keeps the sub-panel at its preferred height instead of stretching it over the whole
	// tab.
	add(new SubPanel(projectInfo.getInputInterface()), BorderLayout.NORTH);
    }

    /**
     * As an inner class it can reach the outer panel. Its createGUI, however, runs inside the
     * PhaseInputItems constructor, before any SubPanel field would be initialized.
     */
    class SubPanel extends PhaseInputItems {
	SubPanel(InputInterface inputInterface) {
	    super(inputInterface);
	}

	public void createGUI() {
	    String tag = "postprocessing.charge.";
	    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	    // These are the ON_OFF indices that disable the dependent fields: 0 (no selection) and 2
	    // (off). Only index 1, on, enables them. The same array serves both switches.
	    int[] off = {0, 2};
	    JPanel pcharge = new JPanel(new GridLayout(1, 3));
	    pcharge.setBorder(new TitledBorder("charge density"));
	    ChoicePanelPhase sw = new ChoicePanelPhase(new String[] {tag + "sw_charge_rspace"}, inputInterface, "write", ON_OFF, ON_OFF_DUPLI, this);
	    String[] types = {NO_SELECTION, "cube", "density_only"};
	    ChoicePanelPhase type = new ChoicePanelPhase(new String[] {tag + "filetype"}, inputInterface, "file type", types, this);
	    InputPanelPhase title = new InputPanelPhase(new String[] {tag + "title"}, inputInterface, "title", 0, 12, this);
	    sw.registerDisabableGUI(off, type);
	    sw.registerDisabableGUI(off, title);
	    pcharge.add(sw);
	    pcharge.add(type);
	    pcharge.add(title);

	    JPanel ppartial = new JPanel(new GridLayout(1, 3));
	    ppartial.setBorder(new TitledBorder("partial charge"));
	    ChoicePanelPhase swp = new ChoicePanelPhase(new String[] {tag + "partial_charge.sw_partial_charge"}, inputInterface, "partial charge",
							ON_OFF, ON_OFF_DUPLI, this);
	    // The partial charge's energy bounds are registered only with swp, so they are enabled or
	    // disabled by that switch alone, whatever the main write switch shows.
	    InputPanelPhase emin = new InputPanelPhase(new String[] {tag + "partial_charge.Erange_min"}, inputInterface, "E min", 4, 6, this);
	    InputPanelPhase emax = new InputPanelPhase(new String[] {tag + "partial_charge.Erange_max"}, inputInterface, "E max", 4, 6, this);
	    swp.registerDisabableGUI(off, emin);
	    swp.registerDisabableGUI(off, emax);
	    ppartial.add(swp);
	    ppartial.add(emin);
	    ppartial.add(emax);
	    add(pcharge);
	    add(ppartial);
	}
    }
}
