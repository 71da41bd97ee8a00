package ciss.phase_viewer.projectbrowser;

import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Helpers of the project browser: the project types, as projecttypes.xml lists them.
 */
public class ProjectBrowserUtils {
    private static Logger logger = Logger.getLogger(ProjectBrowserUtils.class.getName());
    private static List types;

    private static synchronized List getTypes() {
	if (types == null) {
	    try {
		types = new SAXBuilder().build(ProjectBrowserUtils.class.getResource("projecttypes.xml")).getRootElement().getChildren("type");
	    } catch (Exception e) {
		logger.error("failed to read the project types: " + e.getMessage());
		types = new Vector();
	    }
	}
	return types;
    }

    /**
     * Returns the supported project types; each has its job scripts under scripts/jobcontrol.
     * @return project type names
     */
    public static Vector<String> getSupportedSubProjectTypes() {
	Vector<String> names = new Vector<String>();
	for (Object type : getTypes()) {
	    names.add(((Element) type).getAttributeValue("name"));
	}
	return names;
    }

    /**
     * @return the element of the project type (its filemanager, fileinfo and tabs), or null
     */
    public static Element getProjectType(String name) {
	for (Object type : getTypes()) {
	    if (((Element) type).getAttributeValue("name").equals(name)) return (Element) type;
	}
	return null;
    }
}
