package ciss.phase_viewer.filebrowser;

import java.util.EventObject;

/**
 * The selection of a FileBrowserTree, the source, has changed.
 */
public class FileBrowserEvent extends EventObject {

    public FileBrowserEvent(FileBrowserTree source) {
	super(source);
    }
}
