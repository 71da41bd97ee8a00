/*
 * Menu action that constructs an ElementInfoEditor for the parent, which must be a MainPanel.
 * Constructing the editor is the action's whole effect; the instance is not kept.
 */
package ciss.phase_viewer.plugins.viewer.prefs;

import ciss.phase_viewer.acviewer.ACVAction;
import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.plugins.viewer.prefs.prefseditor.ElementInfoEditor;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;


public class ElementAction extends ACVAction {

	private Logger logger = Logger.getLogger(ElementAction.class.getName());

	public ElementAction(MainPanel mainPanel) {
		super(mainPanel);
	}

	public void actionPerformed(ActionEvent e) {
		@SuppressWarnings("unused")
		ElementInfoEditor ee = new ElementInfoEditor((MainPanel) parent);
	}

}
