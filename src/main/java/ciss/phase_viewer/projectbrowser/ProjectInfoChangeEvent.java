package ciss.phase_viewer.projectbrowser;

import java.util.EventObject;

/**
 * A ProjectInfo, the source, has changed.
 */
public class ProjectInfoChangeEvent extends EventObject {

    public ProjectInfoChangeEvent(ProjectInfo source) {
	super(source);
    }
}
