/*
 * Fills the ekcal preparation tab with one tabbed manipulator built from a bundled XML layout
 * resource, handing it this panel's project info; init builds that content and initializeProject
 * does nothing.
 */
package ciss.phase_viewer.plugins.projectmanipulator.ekcal.preparationpanel;

import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.ProjectManipulator;
import ciss.phase_viewer.projectbrowser.TabbedProjectManipulator;

import java.awt.GridLayout;
import java.net.URL;

import org.apache.log4j.Logger;

public class BasicPanel extends ProjectManipulator {
	private Logger logger = Logger.getLogger(BasicPanel.class.getName());
	public BasicPanel(ProjectInfo projectInfo) {
		super(projectInfo);
	}
	public void init() {
		// A one-by-one grid lets the tabbed manipulator take up the whole panel.
		setLayout(new GridLayout(1, 1));
		URL url = this.getClass().getResource("/ciss/phase_viewer/plugins/projectmanipulator/ekcal/preparationpanel/tabbed_manipulator_basic.xml");
		this.add(new TabbedProjectManipulator(url, projectInfo));
	}
	public void initializeProject() {
		
	}
	
}
