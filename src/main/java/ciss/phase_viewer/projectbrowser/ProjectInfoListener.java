package ciss.phase_viewer.projectbrowser;

import java.util.EventListener;

/**
 * Hears the changes of a ProjectInfo.
 */
public interface ProjectInfoListener extends EventListener {

    public void projectInfoChanged(ProjectInfoChangeEvent e);
}
