/*
 * Edits the photon settings of the epsilon input: init places a SubPanel at the top of a
 * BorderLayout, and createGUI binds nine text fields to the project's InputInterface in three
 * titled groups. Keys follow the form epsilon.photon.<group>.<component>: polar holds ux, uy and
 * uz, pointing holds px, py and pz, and energy holds low, high and step. Each group lays out its
 * three fields in a horizontal box, and the groups are stacked vertically in one panel.
 */
package ciss.phase_viewer.plugins.projectmanipulator.uvsorepsilon.preparationpanel;

import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.plugins.projectmanipulator.phase.PhaseInputItems;
import ciss.phase_viewer.primitiveguis.InputPanelPhase;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.ProjectManipulator;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

/**
 * Manipulates $epsilon.in (Settings for Photon)
 * In this file (file_epsilon) we can set parameters dedicated to compute dielectric function included in $epsilon.in
 *
 * You can chose parameters of photon.
 */
public class PhotonPanel extends ProjectManipulator {

    public PhotonPanel(ProjectInfo projectInfo) {
	super(projectInfo);
    }

    public void initializeProject() {
    }

    public void init() {
	setLayout(new BorderLayout());
	add(new SubPanel(projectInfo.getInputInterface()), BorderLayout.NORTH);
    }

    private Logger logger = Logger.getLogger(PhotonPanel.class.getName());

    class SubPanel extends PhaseInputItems {
	SubPanel(InputInterface inputInterface) {
	    super(inputInterface);
	}

	public void createGUI() {
	    JPanel polar = new JPanel();
	    polar.setLayout(new BoxLayout(polar, BoxLayout.X_AXIS));
	    polar.setBorder(new TitledBorder("polor"));
	    {
		String[] specux = { "epsilon.photon.polar.ux" };
		InputPanelPhase ux = new InputPanelPhase(specux, inputInterface, "ux", 0, 15, this);

		String[] specuy = { "epsilon.photon.polar.uy" };
		InputPanelPhase uy = new InputPanelPhase(specuy, inputInterface, "uy", 0, 15, this);

		String[] specuz = { "epsilon.photon.polar.uz" };
		InputPanelPhase uz = new InputPanelPhase(specuz, inputInterface, "uz", 0, 15, this);

		polar.add(ux);
		polar.add(uy);
		polar.add(uz);
	    }

	    // Same pattern as the polar group: a horizontal box under a titled border holding three
	    // fields.
	    JPanel pointing = new JPanel();
	    pointing.setLayout(new BoxLayout(pointing, BoxLayout.X_AXIS));
	    pointing.setBorder(new TitledBorder("pointing"));
	    {
		String[] specpx = { "epsilon.photon.pointing.px" };
		InputPanelPhase px = new InputPanelPhase(specpx, inputInterface, "px", 0, 15, this);

		String[] specpy = { "epsilon.photon.pointing.py" };
		InputPanelPhase py = new InputPanelPhase(specpy, inputInterface, "py", 0, 15, this);

		String[] specpz = { "epsilon.photon.pointing.pz" };
		InputPanelPhase pz = new InputPanelPhase(specpz, inputInterface, "pz", 0, 15, this);

		pointing.add(px);
		pointing.add(py);
		pointing.add(pz);
	    }

	    JPanel energy = new JPanel();
	    energy.setLayout(new BoxLayout(energy, BoxLayout.X_AXIS));
	    energy.setBorder(new TitledBorder("energy"));
	    {
		// The three energy keys are added in the order low, high, step, which is also their
		// left-to-right order on screen.
		String[] speclow = { "epsilon.photon.energy.low" };
		InputPanelPhase low = new InputPanelPhase(speclow, inputInterface, "low", 0, 15, this);

		String[] spechigh = { "epsilon.photon.energy.high" };
		InputPanelPhase high = new InputPanelPhase(spechigh, inputInterface, "high", 0, 15, this);

		String[] specstep = { "epsilon.photon.energy.step" };
		InputPanelPhase step = new InputPanelPhase(specstep, inputInterface, "step", 0, 15, this);
		
		energy.add(low);
		energy.add(high);
		energy.add(step);
	    }

	    // The vertical box puts polar on top, then pointing, then energy; the sub panel itself
	    // receives only this one container.
	    JPanel p = new JPanel();
	    p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
	    p.add(polar);
	    p.add(pointing);
	    p.add(energy);
	    add(p);
	}
    }
}
