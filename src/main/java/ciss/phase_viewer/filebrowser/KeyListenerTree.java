package ciss.phase_viewer.filebrowser;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Keys of a FileBrowserTree: Delete deletes, F2 renames, F5 reloads and Enter opens the chosen
 * files.
 */
class KeyListenerTree extends KeyAdapter {
    private FileBrowserTree tree;

    KeyListenerTree(FileBrowserTree tree) {
	this.tree = tree;
    }

    public void keyPressed(KeyEvent e) {
	switch (e.getKeyCode()) {
	case KeyEvent.VK_DELETE: tree.deleteSelectedFiles(); break;
	case KeyEvent.VK_F2: tree.rename(); break;
	case KeyEvent.VK_F5: tree.reload(); break;
	case KeyEvent.VK_ENTER: tree.bootProgram(false); break;
	default: return;
	}
	e.consume();
    }
}
