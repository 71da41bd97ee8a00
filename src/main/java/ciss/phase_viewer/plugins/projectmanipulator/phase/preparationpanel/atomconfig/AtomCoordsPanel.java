/*
 * Tab that shows a single AtomCoordsPanelPanel, bound to the project's input interface, in a
 * vertical box layout. All building happens in the constructor, and init and initializeProject do
 * nothing.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel.atomconfig;

import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.ProjectManipulator;

import javax.swing.BoxLayout;

import org.apache.log4j.Logger;

public class AtomCoordsPanel extends ProjectManipulator {
	private  Logger logger = Logger.getLogger(AtomCoordsPanel.class.getName());



	public AtomCoordsPanel(ProjectInfo projectInfo) {
		super(projectInfo);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(new AtomCoordsPanelPanel(projectInfo.getInputInterface()));

	} 
	public void init() {

	}

	public void initializeProject() {
	}

}
