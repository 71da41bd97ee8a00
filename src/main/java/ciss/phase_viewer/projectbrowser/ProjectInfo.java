/*
 * Holds the settings of one project node read from a JDOM element: name, date, type, directory,
 * comment, editable flag, parent directory and, recursively, its subprojects. Both constructors
 * run init, which picks the root directory from the localhost host's basedir and then fills the
 * fields from the element's children. For a root-type project, init also writes the name,
 * directory and date back into the element. Directory paths are built by walking up the element
 * tree to the nearest ancestor whose type is "root". Setters call changed, which tells registered
 * listeners. The object also keeps GUI components and other objects under keys.
 */
package ciss.phase_viewer.projectbrowser;

import ciss.phase_viewer.file.ChaseFileManager;
import ciss.phase_viewer.inputinterface.DataManager;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.jdom.MyElement;
import ciss.phase_viewer.jdom.XMLUtils;
import ciss.phase_viewer.jobcontrol.DefaultScriptCreator;
import ciss.phase_viewer.outputinterface.OutputInterface;
import ciss.phase_viewer.ssh.hosts.HostInfo;
import ciss.phase_viewer.ssh.hosts.HostList;

import java.awt.Dimension;
import java.io.File;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class ProjectInfo implements java.io.Serializable {
    private static final long serialVersionUID = 6020378635554945716L;

    /**
     * Values of infoType: init sets BASE for an element named "project" and SUB for "subproject",
     * and any other element name keeps the current value.
     */
    public static final int BASE=1;
    public static final int SUB=2;

    private static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(ProjectInfo.class.getName());
    private URL projectdescriptionURL = null;
    private String projdir;
    private String projectType;
    private int infoType = BASE;
    private String name;
    private String date;
    private Vector subprojects = new Vector();
    private Element element;
    private ChaseFileManager chaseFileManager;
    private ProjectBrowser parent;
    private Document doc;
    private InputInterface inputInterface;
    private OutputInterface outputInterface;
    private DataManager dm;
    private DefaultScriptCreator defaultScriptCreator;
    private String targetDir;
    private String parentDir = null;
    private String comment;
    private boolean readProjectPropertyDoc = false;
    /**
     * Starts as the user's home directory; init replaces it with the localhost basedir only when
     * that names an existing directory.
     */
    private String rootDir = System.getProperty("user.home");
    private HostInfo hostInfo;
    private boolean editable = true;
    private Dimension initBrowserSize = new Dimension(680, 500);
    private Class[] stdoutGUIs;
    /**
     * Keyed by fully qualified class name, so registering a second component of the same class
     * replaces the first.
     */
    private HashMap guiComponents = new HashMap();

    public ProjectInfo(org.jdom.Element element) {
        this.element = element;
	init();
    }

    public ProjectInfo(org.jdom.Element element, boolean readProjectPropertyDoc) {
        this.element = element;
	this.readProjectPropertyDoc = readProjectPropertyDoc;
	init();
    }
    
    public void addSubProjectInfo(ProjectInfo info) {
	// Only a base project keeps subprojects; on a SUB info this call does nothing.
	if(infoType==BASE) {
	    subprojects.addElement(info);
	}
    }

    public ChaseFileManager getChaseFileManager() {
	logger.debug("at getChaseFileManager:");
	if(chaseFileManager==null) {
	    logger.debug("chasefilemanager is null...");
	}
	return chaseFileManager;
    }

    public String getComment() {
	// A blank or whitespace-only comment is reported as null, so callers need only a null check.
	if(comment==null || comment.trim().length()==0) return null;
	return comment;
    }

    public String getDate() {
	return date;
    }

    public DefaultScriptCreator getDefaultScriptCreator() {
	return defaultScriptCreator;
    }

    /*
     * @return The instance of the GUI component.
     * @param clazz       Specified GUI class.
     */
    public Object getGUI(Class clazz) {
	// Looks up the exact class name that registerGUI used, so a component registered as a subclass
	// is not found under its superclass; gives null when nothing is registered.
	return guiComponents.get(clazz.getName());
    }

    public HostInfo getHostInfo() {
	return hostInfo;
    }

    public int getInfoType() {
	return infoType;
    }

    public Dimension getInitialBrowserSize() {
	return initBrowserSize;
    }

    public DataManager getInputDataManager() {
	return dm;
    }

    public InputInterface getInputInterface() {
	return inputInterface;
    }

    public OutputInterface getOutputInterface() {
	return outputInterface;
    }

    public ProjectBrowser getParent() {
	return parent;
    }

    public String getParentDir() {
	return parentDir;
    }

    // base delimiter is system separator
    private String getPathFromElement(String delimiter) {
	// Collects this project's name, then the decoded names of its ancestors up to the first one
	// typed "root" (not included) or the top of the tree. It emits them outermost first, each
	// followed by the delimiter: root > a > b with "/" gives "a/b/", trailing delimiter included.
	Element parent = element;
	String dir = "";
	Vector vector = new Vector();
	vector.addElement(getProjectName());
	while((parent=parent.getParentElement())!=null) {
	    if(parent.getChildTextTrim("type").equals("root")) {
		break;
	    }
	    else {
		vector.addElement(MyElement.decode(parent.getChildTextTrim("name")));
	    }
	}
	for(int i=vector.size()-1; i>=0; i--) {
	    dir += vector.get(i) + delimiter;
	}
	return dir;
    }

    public java.net.URL getProjectDescriptionURL() {
	return projectdescriptionURL;
    }

    public String getProjectDirectory() {
	// A root project's directory is rootDir itself; any other is rootDir, a separator and the
	// relative path, e.g. "/home/u" and "a/b/" give "/home/u/a/b/".
	if(isRoot()) {
	    return rootDir;
	}
	else {
	    String dir = getPathFromElement(System.getProperty("file.separator")); 
	    logger.debug("ProjectDirectory: " + dir);
	    return rootDir + System.getProperty("file.separator") + dir;
	}
    }


    public org.jdom.Element getProjectElement() {
	return element;
    }

    public String getProjectName() {
	return name;
    }

    public Document getProjectPropertyDocument() {
	return doc;
    }

    public String getProjectType() {
	return projectType;
    }
    
    /*
     * @return Classes of the stdout GUI components.
     */
    public Class[] getStdoutGUIs() {
	return stdoutGUIs;
    }

    public Vector getSubProjects() {
        return subprojects;
    }

    public String getTargetDirectory() {
	return targetDir;
    }

    private void init() {

	// The localhost host entry decides the base directory used for every local path of this
	// project.
	hostInfo = HostList.getHostList().getHostInfo("localhost");

	String bdir = hostInfo.getProperty("basedir");
	// basedir is used only when it is non-blank and an existing directory; otherwise rootDir keeps
	// its current value.
	if(bdir!=null && bdir.trim().length()!=0 && new File(bdir).exists() && new File(bdir).isDirectory()) {
	    rootDir = bdir;
	}

        String elemName = element.getName();
        if(elemName.equals("project")) {
            infoType = BASE;
        }
        else if(elemName.equals("subproject")) {
            infoType = SUB;
        }

	name = MyElement.decode(element.getChildTextTrim("name"));
        date = MyElement.decode(element.getChildTextTrim("date"));
        projectType = MyElement.decode(element.getChildTextTrim("type"));
        projdir = MyElement.decode(element.getChildTextTrim("directory"));

	comment = MyElement.decode(element.getChildTextTrim("comment"));

	Element edi = element.getChild("editable");
	// Boolean parsing gives true only for the text "true" in any case, so any other text makes the
	// project read-only; a missing element leaves the flag unchanged.
	if(edi!=null) editable = new Boolean(edi.getTextTrim()).booleanValue();

	// For a root project the name is the last component of rootDir. The name and directory are
	// written back, encoded, into the element, and a child is created when it is absent, so the
	// element matches the directory in use.
	if(isRoot()) {
	    name = new File(rootDir).getName();

	    Element en = element.getChild("name");
	    if(en==null) {
		en = new Element("name");
		element.addContent(en);
	    }
	    en.setText(MyElement.encode(name));

	    logger.debug("root name: "+name);

	    projdir = rootDir;
	    
	    Element dir = element.getChild("directory");
	    if(dir==null) {
		dir = new Element("directory");
		element.addContent(dir);
	    }
	    dir.setText(MyElement.encode(projdir));
	    
	    // The date is stamped only when blank; an existing date is kept.
	    if(date==null || date.trim().length()==0) {
		date = Calendar.getInstance().getTime().toString();
		
		Element de = element.getChild("date");
		if(de==null) {
		    de = new Element("date");
		    element.addContent(de);
		}
		de.setText(MyElement.encode(date));
		
	    }
	}

	// read the path of parent directory of the project directory
	Element associated = element.getChild("associated_directory");
	if(associated!=null) {
	    Attribute attr = associated.getAttribute("type");
	    if(attr!=null) {
		// parentDir is taken only from an associated_directory child whose type attribute is
		// "parent"; without one, the value already held is kept.
		if(attr.getValue().trim().equals("parent")) {
		    parentDir = MyElement.decode(associated.getTextTrim());
		}
	    }
	}

	String hasSubs = element.getAttributeValue("hassub");
	boolean bhasSubs = false;
	if(hasSubs!=null) {
	    bhasSubs = new Boolean(hasSubs).booleanValue();
	}
	// With hassub="true", every child whose element name equals the subident attribute becomes a
	// nested ProjectInfo, and each one inherits readProjectPropertyDoc.
	if(bhasSubs) {
	    String subident = element.getAttributeValue("subident");
	    if(subident==null) {
		logger.error("invalid `subident' attribute");
	    }
	    List list = element.getChildren(subident);
	    if(list!=null) {
		for(int i=0; i<list.size(); i++) {
		    subprojects.addElement(new ProjectInfo((Element)list.get(i), readProjectPropertyDoc));
		}
	    }
	}

	if(infoType==SUB) {
	    
	}
    }

    public boolean isEditable() {
	return editable;
    }

    public boolean isRoot() {
        // Root status comes from the text of the type child, read in init.
        return projectType.equals("root");
    }

    public void registerGUI(Object component) {
	guiComponents.put(component.getClass().getName(), component);
    }

    /**
     * General keyed store for other objects; unlike the setters, put does not notify listeners.
     */
    private HashMap objMap = new HashMap();

    public void put(Object key, Object obj) {
	objMap.put(key, obj);
    }

    public Object get(Object key) {
	return objMap.get(key);
    }

    public void removeSubProjectInfo(ProjectInfo info) {
	if(infoType==BASE) {
	    subprojects.remove(info);
	}
    }
    
    public void saveProjectPropertyDocument() {
	// Writes doc to phase-viewer.xml in the project directory, then passes it through the setter
	// so that listeners learn of the save.
	String chaseXML = getProjectDirectory() + System.getProperty("file.separator") + "phase-viewer.xml";
        XMLUtils.saveDocumentTo(doc, chaseXML);
	setProjectPropertyDocument(doc);
    }

    public void setChaseFileManager(ChaseFileManager chaseFileManager) {
	this.chaseFileManager = chaseFileManager;
	if(chaseFileManager==null) {
	    logger.error("ChaseFileManager for this project seems to be null...");
	}
	else {
	    // The manager gets a back-reference to this project before listeners are told.
	    chaseFileManager.setProjectInfo(this);
	}
	changed();
    }

    public void setComment(String comment) {
	this.comment = comment;
	changed();
    }

    public void setDefaultScriptCreator(DefaultScriptCreator defaultScriptCreator) {
        this.defaultScriptCreator = defaultScriptCreator;
	changed();
    }

    public void setHostInfo(HostInfo hostInfo) {
	this.hostInfo = hostInfo;

	// A change of host also recomputes targetDir for that host.
	setTargetDirectory(hostInfo);

	changed();
    }

    public void setInitialBrowserSize(Dimension dim) {
	initBrowserSize = dim;
	changed();
    }

    public void setInputDataManager(DataManager dm) {
	this.dm = dm;
	changed();
    }

    public void setInputInterface(InputInterface inputInterface) {
	this.inputInterface = inputInterface;
	changed();
    }

    public void setOutputInterface(OutputInterface outputInterface) {
	this.outputInterface = outputInterface;
	// The interface must be non-null, because it receives a back-reference to this project.
	outputInterface.setProjectInfo(this);
	changed();
    }

    public void setParent(ProjectBrowser parent) {
	this.parent = parent;
	changed();
    }

    public void setParentDir(String parentDir) {
	// parentDir can be set only once; later calls are ignored and do not notify.
	if(this.parentDir != null) return;
	this.parentDir = parentDir;
	changed();
    }

    public void setProjectDescriptionURL(java.net.URL projectdescriptionURL) {
	this.projectdescriptionURL = projectdescriptionURL;
	changed();
    }

    public void setProjectDirectory(String projdir) {
	this.projdir = projdir;

	// update name 
	name = new File(projdir).getName();
	
	setTargetDirectory(hostInfo);

	Element nam = element.getChild("name");
	if(nam!=null) {
	    nam.setText(MyElement.encode(name));
	}
	else {
	    Element ele = new Element("name").setText(MyElement.encode(name));
	    element.addContent(ele);
	}

	changed();
    }

    public void setProjectName(String name) {
	// Only the field changes; the element's name child is untouched, so a later update() reads the
	// old name back from the element.
	this.name = name;

	changed();
    }

    public void setProjectPropertyDocument(Document doc) {
	this.doc = doc;
        changed();
    }

    /**
     * Sets user-defined stdout GUI classes.
     * @param clazz stdout GUI classes
     */
    public void setStdoutGUIs(Class[] clazz) {
	stdoutGUIs = clazz;
        changed();
    }

    
    /*
     * set "targetdir" as {basedir}/{project path}, or as the project directory for localhost.
     * if the {basedir} is not defined for the host, it will be set as $HOME.
     */
    public void setTargetDirectory(HostInfo hostInfo) {
	this.hostInfo = hostInfo;

	// A blank or missing basedir becomes the literal "$HOME", which the remote shell expands.
	String baseDir = hostInfo.getProperty("basedir");
	// use $HOME (real directory will be set automatically by the ssh session's shell)
	if(baseDir==null || baseDir.trim().length()==0) {
	    baseDir = "$HOME";
	}

	
	// localhost targets the local project directory; another host gets basedir, "/" and the
	// slash-joined relative path, e.g. "/work" and "a/b/" give "/work/a/b/".
	if(hostInfo.getName().equals("localhost")) {
	    targetDir = new String(getProjectDirectory());
	}
	else {
	    String dir = getPathFromElement("/"); 
	    targetDir = baseDir + "/" + dir;
	}
	logger.debug("set targetdir: " + targetDir);

	changed();
    }


    public String toString() {
	String ls = System.getProperty("line.separator");
	String retValue = "project info: " + ls;

	if(infoType==BASE) {
	    retValue += " project info type: base" + ls;
	}
	else if(infoType==SUB) {
	    retValue += " project info type: sub" + ls;
	}
	// projdir here is the value read from the element or set by setProjectDirectory, not the
	// computed getProjectDirectory().
	retValue += "name: "+name+" date: "+date+" type: "+ projectType + " dir: " + projdir;

	return retValue;
    }

    public void update() {
	// Re-reads every field from the element, the subprojects too, and notifies listeners once
	// init is done.
	subprojects.removeAllElements();
	init();
	changed();
    }

    private Vector listeners;
    public void addProjectInfoListener(ProjectInfoListener listener) {
	// The listener list is created on first registration; until then changed() does nothing.
	if(listeners==null) {
	    listeners = new Vector();
	}
	listeners.add(listener);
    }

    public void removeProjectInfoListener(ProjectInfoListener listener) {
	if(listeners==null) return;
	listeners.remove(listener);
    }

    private boolean callingListener = false;
    private void changed() {
	// callingListener drops notifications raised while listeners are running, so a listener that
	// calls a setter does not recurse; such nested changes are not announced again.
	if(listeners!=null && !callingListener) {
	    callingListener = true;
	    ProjectInfoChangeEvent ev = new ProjectInfoChangeEvent(this);
	    for(int i=0; i<listeners.size(); i++) {
		((ProjectInfoListener)listeners.get(i)).projectInfoChanged(ev);
	    }
	    callingListener = false;
	}
    }

}
