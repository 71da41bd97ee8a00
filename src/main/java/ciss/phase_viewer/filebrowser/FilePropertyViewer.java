/*
 * A window with one table row per given file, reading each file's path, kind, size, modification
 * time and permissions once, when it is built.
 */
package ciss.phase_viewer.filebrowser;

import ciss.phase_viewer.mainpanel.InternalFrameChase;
import ciss.phase_viewer.ssh.filechooser.RemoteFile;

import java.awt.Dimension;
import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The properties of files: path, kind, size, last change and access.
 */
class FilePropertyViewer extends InternalFrameChase {
    private static final String[] COLUMNS = {"path", "directory", "size", "last modified", "readable", "writable"};

    FilePropertyViewer(RemoteFile[] files) {
	// The height grows with the file count: three files give 80 + 20 * 3 = 140 pixels.
	super("file properties", new Dimension(640, 80 + 20 * files.length));
	Object[][] rows = new Object[files.length][];
	for (int i = 0; i < files.length; i++) {
	    RemoteFile f = files[i];
	    // The rows are a snapshot and are not refreshed if the files change later.
	    rows[i] = new Object[] {f.getAbsolutePath(), f.isDirectory(), f.length(), new Date(f.lastModified()), f.canRead(), f.canWrite()};
	}
	getContentPane().add(new JScrollPane(new JTable(rows, COLUMNS)));
    }
}
