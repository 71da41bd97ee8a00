package ciss.phase_viewer.filebrowser;

import ciss.phase_viewer.main.PluginLoader;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of a FileBrowserTree. The tree creates its nodes from a class name; each node's label
 * is what the tree joins into the node's path.
 */
public abstract class FileBrowserNode extends DefaultMutableTreeNode {

    protected FileBrowserNode(Object file) {
	super(file);
    }

    /**
     * @param className a FileBrowserNode subclass
     * @param args the arguments of its constructor
     */
    public static FileBrowserNode getInstance(String className, Object[] args) {
	return (FileBrowserNode) PluginLoader.instantiate(className, args);
    }
}
