package ciss.phase_viewer.projectbrowser;

import javax.swing.JPanel;

/**
 * A tab of a project in the project browser. TabbedProjectManipulator creates it from its class
 * name with the project as the only argument, then calls init.
 */
public abstract class ProjectManipulator extends JPanel {
    protected ProjectInfo projectInfo;

    public ProjectManipulator(ProjectInfo projectInfo) {
	this.projectInfo = projectInfo;
    }

    /**
     * Builds the tab's contents.
     */
    public abstract void init();

    /**
     * Prepares the files the tab needs in a new project.
     */
    public abstract void initializeProject();
}
