/*
 * Hosts the epsilon preparation tabs: init fills the panel, through a 1x1 grid, with one
 * TabbedProjectManipulator built from an XML resource on the classpath and the project info.
 */
package ciss.phase_viewer.plugins.projectmanipulator.uvsorepsilon.preparationpanel;

import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.ProjectManipulator;
import ciss.phase_viewer.projectbrowser.TabbedProjectManipulator;

import java.awt.GridLayout;
import java.net.URL;

import org.apache.log4j.Logger;

public class EpsilonPanel extends ProjectManipulator {

    public EpsilonPanel(ProjectInfo projectInfo) {
	super(projectInfo);
    }

    public void init() {
	setLayout(new GridLayout(1, 1));
	URL url = getClass().getResource("/ciss/phase_viewer/plugins/projectmanipulator/uvsorepsilon/preparationpanel/tabbed_manipulator_epsilon.xml");
	// getResource returns null when the XML is missing from the classpath, so the logged URL shows
	// whether it was found.
	logger.debug("url: " + url);
	TabbedProjectManipulator jpmtp = new TabbedProjectManipulator(url, projectInfo);
	add(jpmtp);
    }

    public void initializeProject() {
    }

    private Logger logger = Logger.getLogger(EpsilonPanel.class.getName());
}
