package ciss.phase_viewer.filebrowser;

import ciss.phase_viewer.ssh.filechooser.RemoteFile;

import com.jcraft.jsch.ChannelSftp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * The root of a FileBrowserTree and the directories above it; choosing one makes it the root.
 */
class ComboBoxFileBrowser extends JComboBox {

    ComboBoxFileBrowser(final FileBrowserTree tree, final ChannelSftp c) {
	for (String path = tree.getCurrentRoot().getAbsolutePath(); path != null;
	     path = FileBrowserUtils.getParentPath(new RemoteFile(path, c))) {
	    addItem(path);
	}
	addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    if (getSelectedIndex() > 0) tree.setNewRoot(new RemoteFile((String) getSelectedItem(), c));
		}
	    });
    }
}
