/*
 * A button that re-roots the given tree at the directory above its current root, listing that
 * directory through the given SFTP channel.
 */
package ciss.phase_viewer.filebrowser;

import ciss.phase_viewer.ssh.filechooser.RemoteFile;

import com.jcraft.jsch.ChannelSftp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Makes the directory above the root of a FileBrowserTree its root.
 */
class BtnUp extends JButton {

    BtnUp(final FileBrowserTree tree, final ChannelSftp c) {
	super("up");
	addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // getParentPath returns null at a root (a remote "/" trims to an empty path), so there
		    // the click does nothing.
		    String parent = FileBrowserUtils.getParentPath(tree.getCurrentRoot());
		    if (parent != null) tree.setNewRoot(new RemoteFile(parent, c));
		}
	    });
    }
}
