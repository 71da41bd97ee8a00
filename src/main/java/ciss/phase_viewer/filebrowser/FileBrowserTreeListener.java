package ciss.phase_viewer.filebrowser;

import java.util.EventListener;

/**
 * Hears the selection changes of a FileBrowserTree.
 */
public interface FileBrowserTreeListener extends EventListener {

    public void directoryHasChanged(FileBrowserEvent e);
}
