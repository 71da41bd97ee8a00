/*
 * Wraps a TrajectoryPanelPanel as a project manipulator. Each init call clears the old content and
 * builds a new inner panel, so the F_DYNM file is checked and parsed again.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.resultsviewerpanel;

import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.ProjectManipulator;

import javax.swing.BoxLayout;

import org.apache.log4j.Logger;

public class TrajectoryPanel extends ProjectManipulator {
	
	private Logger logger = Logger.getLogger(TrajectoryPanel.class.getName());
	
	public TrajectoryPanel(ProjectInfo projectInfo) {
		super(projectInfo);
	}
	
	public void init() {
		removeAll();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		add(new TrajectoryPanelPanel(projectInfo));
		
	}
	
	public void initializeProject() {}



}
