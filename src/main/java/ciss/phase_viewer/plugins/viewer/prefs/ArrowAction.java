/*
 * Menu action that constructs an ArrowProperties for the parent, which must be a MainPanel.
 * Constructing it is the action's whole effect; no reference to the instance is kept.
 */
package ciss.phase_viewer.plugins.viewer.prefs;

import ciss.phase_viewer.acviewer.ACVAction;
import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.plugins.viewer.prefs.arrow.ArrowProperties;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;


public class ArrowAction extends ACVAction {

	private Logger logger = Logger.getLogger(ArrowAction.class.getName());

	public ArrowAction(MainPanel parent) {
		super(parent);
	}

	public void actionPerformed(ActionEvent e) {
		@SuppressWarnings("unused")
		ArrowProperties arrowProp = new ArrowProperties((MainPanel) this.parent);
	}
}
