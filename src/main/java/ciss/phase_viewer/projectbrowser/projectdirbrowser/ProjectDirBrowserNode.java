package ciss.phase_viewer.projectbrowser.projectdirbrowser;

import ciss.phase_viewer.projectbrowser.ProjectInfo;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A project in the tree of a ProjectDirBrowser, shown by its name.
 */
public class ProjectDirBrowserNode extends DefaultMutableTreeNode {

    public ProjectDirBrowserNode(ProjectInfo info) {
	super(info);
    }

    public ProjectInfo getProjectInfo() {
	return (ProjectInfo) getUserObject();
    }

    public String toString() {
	return getProjectInfo().getProjectName();
    }
}
