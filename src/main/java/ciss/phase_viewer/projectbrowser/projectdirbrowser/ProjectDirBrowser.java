package ciss.phase_viewer.projectbrowser.projectdirbrowser;

import ciss.phase_viewer.jdom.XMLUtils;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.settings.PropertiesManager;
import ciss.phase_viewer.ssh.hosts.HostList;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Enumeration;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * The tree of the user's projects, read from the project list of ~/.phase-viewer (the
 * installation entry "projects"): a root project element whose project and subproject elements,
 * in the form ProjectInfo reads, are the projects. Choosing a project tells the listeners.
 */
public class ProjectDirBrowser extends JPanel implements TreeSelectionListener {
    private static Logger logger = Logger.getLogger(ProjectDirBrowser.class.getName());
    private static final String FS = System.getProperty("file.separator");
    private ProjectDirBrowserNodeChangeListener[] listeners;
    private JTree tree = new JTree();
    private Document document;

    public ProjectDirBrowser(String title, ProjectDirBrowserNodeChangeListener[] listeners) {
	super(new BorderLayout());
	this.listeners = listeners;
	setBorder(new TitledBorder(title));
	tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	tree.addTreeSelectionListener(this);
	add(new JScrollPane(tree));
	load();
    }

    private static String getProjectListFile() {
	return System.getProperty("user.home") + FS + ".phase-viewer" + FS
	    + PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_INSTALLATION).getProperty("projects");
    }

    /**
     * Reads the project list and builds the tree. The localhost basedir, where the projects lie,
     * is made if it is missing.
     */
    private void load() {
	String basedir = HostList.getHostList().getHostInfo("localhost").getProperty("basedir");
	if (basedir != null && basedir.trim().length() > 0) new File(basedir).mkdirs();
	document = XMLUtils.getDocumentFromFile(new File(getProjectListFile()));
	if (document == null) {
	    Element root = new Element("project").setAttribute("hassub", "true").setAttribute("subident", "project");
	    document = new Document(root.addContent(new Element("type").setText("root")));
	}
	build();
    }

    private void build() {
	tree.setModel(new DefaultTreeModel(node(new ProjectInfo(document.getRootElement()))));
    }

    private ProjectDirBrowserNode node(ProjectInfo info) {
	ProjectDirBrowserNode node = new ProjectDirBrowserNode(info);
	for (Object sub : info.getSubProjects()) {
	    node.add(node((ProjectInfo) sub));
	}
	return node;
    }

    /**
     * Writes the project list and builds the tree again from it.
     * @return false if it can't be written
     */
    public boolean save() {
	build();
	return XMLUtils.saveDocumentTo(document, getProjectListFile());
    }

    public ProjectDirBrowserNode getRootNode() {
	return (ProjectDirBrowserNode) tree.getModel().getRoot();
    }

    /**
     * @return the chosen project, or null
     */
    public ProjectDirBrowserNode getSelectedNode() {
	TreePath path = tree.getSelectionPath();
	return path == null ? null : (ProjectDirBrowserNode) path.getLastPathComponent();
    }

    /**
     * Chooses the project of the given element, as the user would.
     */
    public void select(Element element) {
	Enumeration nodes = getRootNode().breadthFirstEnumeration();
	while (nodes.hasMoreElements()) {
	    ProjectDirBrowserNode node = (ProjectDirBrowserNode) nodes.nextElement();
	    if (node.getProjectInfo().getProjectElement() == element) {
		tree.setSelectionPath(new TreePath(node.getPath()));
		tree.scrollPathToVisible(new TreePath(node.getPath()));
	    }
	}
    }

    public void valueChanged(TreeSelectionEvent e) {
	ProjectDirBrowserNode node = getSelectedNode();
	if (node == null) return;
	for (ProjectDirBrowserNodeChangeListener l : listeners) {
	    l.nodeSelected(new ProjectDirBrowserNodeChangeEvent(node));
	}
    }
}
