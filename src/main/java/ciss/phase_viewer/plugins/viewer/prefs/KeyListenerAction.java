/*
 * Menu action that constructs a KeyListenerConfig for the parent panel. Constructing it is the
 * whole effect; no reference to it is kept.
 */
package ciss.phase_viewer.plugins.viewer.prefs;

import ciss.phase_viewer.acviewer.ACVAction;
import ciss.phase_viewer.acviewer.BaseJ3DPanel;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;


public class KeyListenerAction extends ACVAction {

	private Logger logger = Logger.getLogger(KeyListenerAction.class.getName());

	public KeyListenerAction(BaseJ3DPanel parent) {
		super(parent);
	}

	public void actionPerformed(ActionEvent e) {
		@SuppressWarnings("unused")
		KeyListenerConfig klc = new KeyListenerConfig(this.parent);
	}
}
