/*
 * Manages the user's list of projects: a tree of projects on the left, the chosen project's tabs
 * on the right, and buttons above for new project, new subproject, comment and remove. Each button
 * works on the node returned by selected() and edits the XML element that the node's ProjectInfo
 * holds, then saves the list through the tree. Making a project checks the name first, then makes
 * its directory and an empty property document, then adds its element and selects it. Selecting a
 * node calls open, which builds a file manager by reflection from the project type's description
 * and shows either the tabs or an error.
 */
package ciss.phase_viewer.projectbrowser;

import ciss.phase_viewer.file.ChaseFileManager;
import ciss.phase_viewer.jdom.MyElement;
import ciss.phase_viewer.jdom.XMLUtils;
import ciss.phase_viewer.mainpanel.InternalFrameChase;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowser;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNode;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNodeChangeEvent;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNodeChangeListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * The project browser: the tree of the user's projects beside the tabs of the chosen project.
 * Projects and subprojects are made here (their directory, their property document phase-viewer.xml
 * and their entry in the project list), commented and taken off the list.
 */
public class ProjectBrowser extends InternalFrameChase implements ProjectDirBrowserNodeChangeListener {
    private static Logger logger = Logger.getLogger(ProjectBrowser.class.getName());
    /**
     * Name of the property document that create writes empty into each new project directory and
     * open reads back.
     */
    private static final String PROPERTY_DOCUMENT = "phase-viewer.xml";
    private ProjectDirBrowser dirBrowser;
    private JPanel projectPane = new JPanel(new BorderLayout());

    public ProjectBrowser() {
	super("project browser", new Dimension(960, 680));
	// Registering this frame as the tree's listener routes every node selection to nodeSelected
	// and so to open.
	dirBrowser = new ProjectDirBrowser("projects", new ProjectDirBrowserNodeChangeListener[] {this});
	JPanel buttons = new JPanel();
	buttons.add(button("new project", new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    ask(null);
		}
	    }));
	buttons.add(button("new subproject", new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    ProjectInfo parent = selected();
		    if (parent != null) ask(parent);
		}
	    }));
	buttons.add(button("comment", new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    ProjectInfo info = selected();
		    if (info == null) return;
		    // The dialog starts from the current comment; Cancel returns null and leaves the
		    // comment untouched.
		    String comment = (String) JOptionPane.showInternalInputDialog(ProjectBrowser.this, "comment on " + info.getProjectName(),
			"comment", JOptionPane.QUESTION_MESSAGE, null, null, info.getComment());
		    if (comment != null) setComment(info, comment);
		}
	    }));
	buttons.add(button("remove", new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    ProjectInfo info = selected();
		    if (info != null && JOptionPane.showInternalConfirmDialog(ProjectBrowser.this, "take " + info.getProjectName()
			    + " off the list? Its directory stays.", "remove", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
			remove(info);
		    }
		}
	    }));
	JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, dirBrowser, projectPane);
	split.setDividerLocation(220);
	getContentPane().add(buttons, BorderLayout.NORTH);
	getContentPane().add(split, BorderLayout.CENTER);
    }

    private JButton button(String text, ActionListener listener) {
	JButton button = new JButton(text);
	button.addActionListener(listener);
	return button;
    }

    /**
     * @return the chosen project, unless it is the root
     */
    private ProjectInfo selected() {
	ProjectDirBrowserNode node = dirBrowser.getSelectedNode();
	// The root stands for the base directory, not a project, so for new subproject, comment and
	// remove it counts as no selection.
	return node == null || node.getProjectInfo().isRoot() ? null : node.getProjectInfo();
    }

    /**
     * Asks for the name and type of a new project (a subproject if parent is given) and makes it.
     */
    private void ask(ProjectInfo parent) {
	JTextField name = new JTextField(20);
	JComboBox type = new JComboBox(ProjectBrowserUtils.getSupportedSubProjectTypes());
	// A subproject's type starts as its parent's type; the user may still change it.
	if (parent != null) type.setSelectedItem(parent.getProjectType());
	if (JOptionPane.showInternalConfirmDialog(this, new Object[] {"name", name, "type", type},
		parent == null ? "new project" : "new subproject of " + parent.getProjectName(), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return;
	// The name is trimmed first, so a name of only blanks becomes empty and is refused by create.
	String error = parent == null ? createProject(name.getText().trim(), (String) type.getSelectedItem())
	    : createSubproject(parent, name.getText().trim(), (String) type.getSelectedItem());
	if (error != null) JOptionPane.showInternalMessageDialog(this, error);
    }

    public void nodeSelected(ProjectDirBrowserNodeChangeEvent e) {
	open(((ProjectDirBrowserNode) e.getSource()).getProjectInfo());
    }

    /**
     * Makes a project in the localhost basedir.
     * @return null, or why it can't be made
     */
    public String createProject(String name, String type) {
	// Top-level projects are children of the root's element, with a directory of their own name
	// under the root's directory.
	ProjectInfo root = dirBrowser.getRootNode().getProjectInfo();
	return create(root.getProjectElement(), new File(root.getProjectDirectory(), name), "project", name, type);
    }

    /**
     * Makes a subproject, in a directory of its parent's directory.
     * @return null, or why it can't be made
     */
    public String createSubproject(ProjectInfo parent, String name, String type) {
	// Only a parent whose info type is BASE may take subprojects; any other gets this message
	// back.
	if (parent.getInfoType() != ProjectInfo.BASE) return "a subproject holds no subprojects";
	Element element = parent.getProjectElement();
	element.setAttribute("hassub", "true").setAttribute("subident", "subproject");
	return create(element, new File(parent.getProjectDirectory(), name), "subproject", name, type);
    }

    private String create(Element parent, File dir, String tag, String name, String type) {
	// The name becomes one directory under the parent's directory, so empty names and names with a
	// path separator are refused.
	if (name.length() == 0 || name.contains("/") || name.contains(File.separator)) return "not a project name: " + name;
	// Names are compared case-insensitively with the decoded names of same-tag siblings; for
	// example, Si beside an existing si is refused.
	for (Object sibling : parent.getChildren(tag)) {
	    if (name.equalsIgnoreCase(MyElement.decode(((Element) sibling).getChildTextTrim("name")))) return name + " exists already";
	}
	// All checks run before anything is written, so a refused name leaves both the disk and the
	// list as they were.
	if (dir.exists()) return dir + " exists already";
	if (!dir.mkdirs()) return "failed to make " + dir;
	Element element = new Element(tag);
	if (tag.equals("project")) element.setAttribute("hassub", "true").setAttribute("subident", "subproject");
	// Texts are stored encoded, and read back through MyElement.decode as the sibling check above
	// does.
	element.addContent(new Element("name").setText(MyElement.encode(name)));
	element.addContent(new Element("type").setText(MyElement.encode(type)));
	element.addContent(new Element("date").setText(MyElement.encode(Calendar.getInstance().getTime().toString())));
	element.addContent(new Element("comment"));
	parent.addContent(element);
	// The new directory gets a document with only a phase-viewer root, the same empty document
	// that open falls back on.
	XMLUtils.saveDocumentTo(new Document(new Element("phase-viewer")), dir + File.separator + PROPERTY_DOCUMENT);
	dirBrowser.save();
	dirBrowser.select(element);
	return null;
    }

    public void setComment(ProjectInfo info, String comment) {
	Element element = info.getProjectElement();
	if (element.getChild("comment") == null) element.addContent(new Element("comment"));
	element.getChild("comment").setText(MyElement.encode(comment));
	info.update();
	dirBrowser.save();
    }

    /**
     * Takes the project off the list; its directory stays.
     */
    public void remove(ProjectInfo info) {
	// Detaching drops the element, with any subproject elements under it, from the list; the pane
	// is emptied so no tabs stay showing.
	info.getProjectElement().detach();
	dirBrowser.save();
	projectPane.removeAll();
	projectPane.repaint();
    }

    /**
     * Shows the project's tabs: its file manager, property document and this browser are set in
     * the ProjectInfo first.
     * @return null, or why the project can't be opened (shown instead of the tabs)
     */
    public String open(ProjectInfo info) {
	projectPane.removeAll();
	String error = null;
	File dir = new File(info.getProjectDirectory());
	Element type = ProjectBrowserUtils.getProjectType(info.getProjectType());
	// The root gets an empty error: no tabs are built, an empty label is shown, and the method
	// returns null as on success.
	if (info.isRoot()) {
	    error = "";
	} else if (!dir.isDirectory()) {
	    error = "the directory " + dir + " of " + info.getProjectName() + " is missing";
	} else if (type == null) {
	    error = "unknown project type " + info.getProjectType();
	} else {
	    try {
		// The type's description names a file-info resource and a file manager class, made by
		// reflection through a (URL, File) constructor; any failure there, such as an unknown
		// class name, becomes the error text.
		URL fileinfo = getClass().getResource(type.getAttributeValue("fileinfo"));
		info.setChaseFileManager((ChaseFileManager) Class.forName(type.getAttributeValue("filemanager"))
					 .getConstructor(URL.class, File.class).newInstance(fileinfo, dir));
	    } catch (Exception e) {
		error = "no file manager for " + info.getProjectType() + ": " + e;
	    }
	}
	if (error == null) {
	    // When the reader gives null, an empty document with a phase-viewer root is used instead.
	    Document doc = XMLUtils.getDocumentFromFile(new File(dir, PROPERTY_DOCUMENT));
	    info.setProjectPropertyDocument(doc == null ? new Document(new Element("phase-viewer")) : doc);
	    // The info gets this browser as its parent before the tabs, built from the type's tabs
	    // resource, receive it.
	    info.setParent(this);
	    projectPane.add(new TabbedProjectManipulator(getClass().getResource(type.getAttributeValue("tabs")), info));
	} else {
	    projectPane.add(new JLabel(error), BorderLayout.NORTH);
	}
	// The pane's children were replaced after it was shown, so layout and painting must be redone.
	projectPane.revalidate();
	projectPane.repaint();
	// The root's empty error maps to null, so callers see null both on success and for the root.
	return error == null || error.length() == 0 ? null : error;
    }
}
