package ciss.phase_viewer.plugins.projectmanipulator.uvsorepsilon.preparationpanel;

import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.plugins.projectmanipulator.phase.PhaseInputItems;
import ciss.phase_viewer.primitiveguis.InputPanelPhase;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.ProjectManipulator;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * Manipulates $epsilon.in (Settings for Band-Gap correction)
 * In this file (file_epsilon) we can set parameters dedicated to compute dielectric function included in $epsilon.in
 *
 * You can chose the scissor operator of the band gap correction.
 */
public class BGCorrectionPanel extends ProjectManipulator {

    public BGCorrectionPanel(ProjectInfo projectInfo) {
	super(projectInfo);
    }

    public void initializeProject() {
    }

    /**
     * The items sit at the top of a BorderLayout, so they keep their preferred height instead of
     * stretching to fill the tab.
     */
    public void init() {
	setLayout(new BorderLayout());
	add(new SubPanel(projectInfo.getInputInterface()), BorderLayout.NORTH);
    }

    private Logger logger = Logger.getLogger(BGCorrectionPanel.class.getName());

    class SubPanel extends PhaseInputItems {
	SubPanel(InputInterface inputInterface) {
	    super(inputInterface);
	}

	public void createGUI() {
	    // The key string, not the label, selects which epsilon.in entry this field edits.
	    String[] specscissor = { "epsilon.band_gap_correction.scissor_operator" };
	    InputPanelPhase scissor = new InputPanelPhase(specscissor, inputInterface, "scissor operator", 4, 15, this);

	    JPanel p = new JPanel();
	    // The row runs horizontally, so more fields added to p would sit beside the scissor
	    // operator.
	    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
	    p.add(scissor);
	    add(p);
	}
    }
}
