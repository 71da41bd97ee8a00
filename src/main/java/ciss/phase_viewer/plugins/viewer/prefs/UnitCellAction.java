/*
 * Menu action that constructs a UnitCellOperations for the parent, which must be a MainPanel.
 * Constructing it is the whole effect; the instance is not kept.
 */
package ciss.phase_viewer.plugins.viewer.prefs;

import ciss.phase_viewer.acviewer.ACVAction;
import ciss.phase_viewer.acviewer.MainPanel;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;


public class UnitCellAction extends ACVAction {

	private Logger logger = Logger.getLogger(UnitCellAction.class.getName());

	public UnitCellAction(MainPanel parent) {
		super(parent);
	}

	public void actionPerformed(ActionEvent e) {
		@SuppressWarnings("unused")
		UnitCellOperations uco = new UnitCellOperations((MainPanel) this.parent);
	}
}
