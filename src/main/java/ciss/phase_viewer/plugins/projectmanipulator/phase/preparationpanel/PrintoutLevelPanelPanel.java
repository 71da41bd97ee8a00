package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel;

import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.plugins.projectmanipulator.phase.PhaseInputItems;
import ciss.phase_viewer.primitiveguis.ChoicePanelPhase;

import java.awt.GridLayout;

import org.apache.log4j.Logger;

/**
 * How much the calculation writes to its output: the base level (printoutlevel.base) and the
 * levels of its parts, the solvers, the energy differences, the charge mixing and the job status.
 * A part without a level follows the base level.
 */
public class PrintoutLevelPanelPanel extends PhaseInputItems {
    private static Logger logger = Logger.getLogger(PrintoutLevelPanelPanel.class.getName());
    private static final String[] LEVELS = {NO_SELECTION, "0", "1", "2", "3"};
    private static final String[][] ITEMS = {{"base", "base level"}, {"iprisolver", "solvers"},
					     {"iprievdff", "energy differences"}, {"iprichargemixing", "charge mixing"},
					     {"iprijobstatus", "job status"}};

    public PrintoutLevelPanelPanel(InputInterface inputInterface) {
	super(inputInterface);
    }

    public void createGUI() {
	setLayout(new GridLayout(0, 2));
	for (String[] item : ITEMS) {
	    add(new ChoicePanelPhase(new String[] {"printoutlevel." + item[0]}, inputInterface, item[1], LEVELS, this));
	}
    }
}
