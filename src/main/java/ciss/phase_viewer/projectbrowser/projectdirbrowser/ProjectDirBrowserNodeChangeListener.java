package ciss.phase_viewer.projectbrowser.projectdirbrowser;

import java.util.EventListener;

/**
 * Hears which project is chosen in a ProjectDirBrowser.
 */
public interface ProjectDirBrowserNodeChangeListener extends EventListener {

    public void nodeSelected(ProjectDirBrowserNodeChangeEvent e);
}
