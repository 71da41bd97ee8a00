package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel.atomconfig;

import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.common.StringConstants;
import ciss.phase_viewer.inputinterface.InputInterface;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * The content of the atomic-structure tab: the editor of the cell, the unit, the coordinate
 * system and the atoms of the input's structure block.
 */
public class AtomCoordsPanelPanel extends JPanel {
	private Logger logger = Logger.getLogger(AtomCoordsPanelPanel.class.getName());

	public AtomCoordsPanelPanel(InputInterface inputInterface) {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		AtomCoords coords = new AtomCoords();
		coords.inputInterface2AtomCoords(inputInterface, StringConstants.phase_atom_tag);
		add(new AtomConfigPanel(inputInterface, coords));
	}
}
