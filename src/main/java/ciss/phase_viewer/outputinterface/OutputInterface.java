package ciss.phase_viewer.outputinterface;

import ciss.phase_viewer.projectbrowser.ProjectInfo;

/**
 * The results of a project: the parsers and data panels of its output files.
 */
public class OutputInterface {
    protected ProjectInfo projectInfo;

    public void setProjectInfo(ProjectInfo projectInfo) {
	this.projectInfo = projectInfo;
    }
}
