/*
 * Menu action that constructs an AxisConfigPanel for the parent panel. Constructing it is the
 * whole effect; the instance is not kept.
 */
package ciss.phase_viewer.plugins.viewer.prefs;

import ciss.phase_viewer.acviewer.ACVAction;
import ciss.phase_viewer.acviewer.BaseJ3DPanel;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;


public class AxisAction extends ACVAction {

	private Logger logger = Logger.getLogger(AxisAction.class.getName());

	public AxisAction(BaseJ3DPanel mainPanel) {
		super(mainPanel);
	}

	public void actionPerformed(ActionEvent e) {
		@SuppressWarnings("unused")
		AxisConfigPanel axp = new AxisConfigPanel(this.parent);
	}

}
