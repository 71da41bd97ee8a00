/*
 * Handles mouse presses on a FileBrowserTree. A double click on a file opens it. A right click
 * selects the row under the pointer and shows a menu in which each item calls one tree operation;
 * upload or download is offered only while the browser is connected.
 */
package ciss.phase_viewer.filebrowser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

/**
 * The right-click menu of a FileBrowserTree, with the tree's file operations; a double click
 * opens the file.
 */
class MouseListenerTree extends MouseAdapter {
    private FileBrowserTree tree;

    MouseListenerTree(FileBrowserTree tree) {
	this.tree = tree;
    }

    public void mousePressed(MouseEvent e) {
	// Only the first selected file decides: if it is a directory, the double click opens nothing.
	if (e.getClickCount() == 2 && !e.isPopupTrigger() && tree.getSelectedFiles() != null
	    && !tree.getSelectedFiles()[0].isDirectory()) {
	    tree.bootProgram(false);
	}
	// Either the platform's popup trigger or the right button brings up the menu; any other press
	// ends here.
	if (!e.isPopupTrigger() && e.getButton() != MouseEvent.BUTTON3) return;
	TreePath path = tree.getTree().getPathForLocation(e.getX(), e.getY());
	// A right click on an unselected row selects just that row, so the menu acts on it; a click
	// inside an existing selection keeps all of it.
	if (path != null && !tree.getTree().isPathSelected(path)) tree.getTree().setSelectionPath(path);
	// A right click on empty space with nothing selected shows no menu.
	if (tree.getSelectedFiles() == null) return;
	JPopupMenu menu = new JPopupMenu();
	menu.add(item("open", new Runnable() { public void run() { tree.bootProgram(false); } }));
	menu.add(item("edit", new Runnable() { public void run() { tree.bootProgram(true); } }));
	menu.add(item("new file", new Runnable() { public void run() { tree.createNewFile(); } }));
	menu.add(item("new directory", new Runnable() { public void run() { tree.mkdir(); } }));
	menu.add(item("rename", new Runnable() { public void run() { tree.rename(); } }));
	menu.add(item("delete", new Runnable() { public void run() { tree.deleteSelectedFiles(); } }));
	menu.add(item("properties", new Runnable() { public void run() { tree.bootFilePropertyViewer(); } }));
	if (tree.isConnected()) {
	    menu.addSeparator();
	    // A remote pane offers download and a local pane offers upload.
	    if (tree.isRemote()) {
		menu.add(item("download", new Runnable() { public void run() { tree.downloadFiles(); } }));
	    } else {
		menu.add(item("upload", new Runnable() { public void run() { tree.uploadFiles(); } }));
	    }
	}
	menu.addSeparator();
	menu.add(item("reload", new Runnable() { public void run() { tree.reload(); } }));
	menu.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Wraps an action as a menu item that runs it when clicked.
     */
    private JMenuItem item(String text, final Runnable action) {
	JMenuItem item = new JMenuItem(text);
	item.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    action.run();
		}
	    });
	return item;
    }
}
