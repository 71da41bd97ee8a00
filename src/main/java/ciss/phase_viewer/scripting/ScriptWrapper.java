package ciss.phase_viewer.scripting;

/**
 * A job script: its path and its type, one of REGISTERED_SCRIPT_TYPE.
 */
public class ScriptWrapper {
    /** the script types, as the script-exec scripts (sh, bat, bsh) run them */
    public static final String[] REGISTERED_SCRIPT_TYPE = {"sh", "bat", "bsh"};

    private String path;
    private String type;

    public ScriptWrapper(String path, String type) {
	this.path = path;
	this.type = type;
    }

    public String getPath() {
	return path;
    }

    /**
     * @return the type that the file's extension names; "sh" for any other file
     */
    public static String getTypeFromFile(String file) {
	for (String type : REGISTERED_SCRIPT_TYPE) {
	    if (file.toLowerCase().endsWith("." + type)) return type;
	}
	return "sh";
    }
}
