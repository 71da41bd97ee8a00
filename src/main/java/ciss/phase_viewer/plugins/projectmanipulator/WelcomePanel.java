/*
 * A project manipulator panel that does no project setup of its own; init logs the project info it
 * was built with and frames the panel in a titled border showing the project name.
 */
package ciss.phase_viewer.plugins.projectmanipulator;

import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.ProjectManipulator;

import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

public class WelcomePanel extends ProjectManipulator {
    private static Logger logger = Logger.getLogger(WelcomePanel.class.getName());
    public WelcomePanel(final ProjectInfo pi){
        super(pi);
    }

    public void init(){
        logger.debug("hi! the project info i have is: " + projectInfo);
        setBorder(new TitledBorder(projectInfo.getProjectName()));
    }

    /**
     * Left empty, so initializing a project through this panel does nothing.
     */
    public void initializeProject(){}
}
