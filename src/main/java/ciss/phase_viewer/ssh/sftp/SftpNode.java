package ciss.phase_viewer.ssh.sftp;

import ciss.phase_viewer.filebrowser.FileBrowserNode;
import ciss.phase_viewer.ssh.filechooser.RemoteFile;

/**
 * A file in the panes of the sftp client. The root shows its full path and the other nodes their
 * name, as the tree rebuilds paths from the labels; "" is the empty placeholder.
 */
public class SftpNode extends FileBrowserNode {

    public SftpNode(Object file) {
	super(file);
    }

    public String toString() {
	Object file = getUserObject();
	if (!(file instanceof RemoteFile)) return String.valueOf(file);
	RemoteFile f = (RemoteFile) file;
	return f.isRoot() ? f.getAbsolutePath() : f.getName();
    }
}
