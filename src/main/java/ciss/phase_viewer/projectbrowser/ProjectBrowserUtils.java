package ciss.phase_viewer.projectbrowser;

import java.util.Vector;

/**
 * Helpers of the project browser.
 */
public class ProjectBrowserUtils {

    /** the project types whose plug-ins the program holds */
    private static final String[] SUBPROJECT_TYPES = {"phase", "ekcal", "uvsorepsilon"};

    /**
     * Returns the supported project types; each has its job scripts under scripts/jobcontrol.
     * @return project type names
     */
    public static Vector<String> getSupportedSubProjectTypes() {
	Vector<String> types = new Vector<String>();
	for (String type : SUBPROJECT_TYPES) {
	    types.add(type);
	}
	return types;
    }
}
