package ciss.phase_viewer.projectbrowser.projectdirbrowser;

import java.util.EventObject;

/**
 * A node of a ProjectDirBrowser, the source, was chosen.
 */
public class ProjectDirBrowserNodeChangeEvent extends EventObject {

    public ProjectDirBrowserNodeChangeEvent(ProjectDirBrowserNode source) {
	super(source);
    }
}
