/*
 * Menu action that constructs a HbondConfigPanel for the parent panel. Constructing it is the
 * whole effect; no reference to it is kept.
 */
package ciss.phase_viewer.plugins.viewer.prefs;

import ciss.phase_viewer.acviewer.ACVAction;
import ciss.phase_viewer.acviewer.BaseJ3DPanel;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;


public class HbondConfigAction extends ACVAction {

	private Logger logger = Logger.getLogger(HbondConfigAction.class.getName());

	public HbondConfigAction(BaseJ3DPanel mainPanel) {
		super(mainPanel);
	}

	public void actionPerformed(ActionEvent e) {
		@SuppressWarnings("unused")
		HbondConfigPanel hcp = new HbondConfigPanel(this.parent);
	}

}
