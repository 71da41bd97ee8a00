/*
 * Shows the project's post-processing tools as a tabbed manipulator whose tabs are described by an
 * XML resource on the classpath; init builds it and initializeProject does nothing.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel;

import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.ProjectManipulator;
import ciss.phase_viewer.projectbrowser.TabbedProjectManipulator;

import java.awt.GridLayout;
import java.net.URL;

import org.apache.log4j.Logger;

public class PostProcessingPanel extends ProjectManipulator{

    private Logger logger = Logger.getLogger(PostProcessingPanel.class.getName());

    public PostProcessingPanel(ProjectInfo projectInfo_){
	super(projectInfo_);
	setLayout(new GridLayout());
    }

    public void init(){
	// The absolute resource path is resolved on the classpath, and the tabs share this panel's
	// ProjectInfo.
	URL url = getClass().getResource("/ciss/phase_viewer/plugins/projectmanipulator/phase/preparationpanel/postprocessing/tabbed_manipulator_post.xml");
	add(new TabbedProjectManipulator(url, projectInfo));
    }

    public void initializeProject(){

    }

}
