package ciss.phase_viewer.jobcontrol;

import ciss.phase_viewer.common.ExternalProgramExecuter;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.scripting.ScriptWrapper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The default job scripts of a project's type: the scripts (sh, bat or bsh) in
 * ~/.phase-viewer/scripts/jobcontrol/&lt;type&gt;/, which are copied into the project directory.
 */
public class ProjectTypeScriptCreator implements DefaultScriptCreator {
    private static Logger logger = Logger.getLogger(ProjectTypeScriptCreator.class.getName());
    private ProjectInfo projectInfo;

    public ProjectTypeScriptCreator(ProjectInfo projectInfo) {
	this.projectInfo = projectInfo;
    }

    /**
     * @return names of the type's scripts, sorted
     */
    private String[] getScriptNames() {
	Vector<String> names = new Vector<String>();
	String[] files = new File(baseScriptDir + projectInfo.getProjectType()).list();
	if (files == null) return new String[0];
	Arrays.sort(files);
	for (String name : files) {
	    for (String type : REGISTERED_SCRIPT_TYPE) {
		if (name.endsWith("." + type)) names.add(name);
	    }
	}
	return names.toArray(new String[0]);
    }

    /**
     * Copies the type's scripts into the project directory; scripts there already are kept, with
     * the user's changes.
     * @return whether every script is in the project directory
     */
    public boolean createDefaultScript() {
	boolean ret = true;
	for (String name : getScriptNames()) {
	    File to = new File(projectInfo.getProjectDirectory(), name);
	    if (to.exists()) continue;
	    try {
		ExternalProgramExecuter.copy(baseScriptDir + projectInfo.getProjectType() + FS + name, to.getPath());
	    } catch (IOException e) {
		logger.error("failed to copy " + name + ": " + e.getMessage());
		ret = false;
	    }
	}
	return ret;
    }

    /**
     * @return the project directory's copies of the type's scripts
     */
    public ScriptWrapper[] getDefaultScripts() {
	String[] names = getScriptNames();
	ScriptWrapper[] ret = new ScriptWrapper[names.length];
	for (int i = 0; i < names.length; i++) {
	    ret[i] = new ScriptWrapper(new File(projectInfo.getProjectDirectory(), names[i]).getPath(), ScriptWrapper.getTypeFromFile(names[i]));
	}
	return ret;
    }
}
