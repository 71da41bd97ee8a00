package ciss.phase_viewer.scripting.scriptexecscripts;

import ciss.phase_viewer.scripting.ScriptWrapper;
import ciss.phase_viewer.ssh.hosts.HostInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.log4j.Logger;

/**
 * Writes the script-exec script of a job for its script type (sh, bat or bsh).
 */
public class ExecScriptCreator {
    private static Logger logger = Logger.getLogger(ExecScriptCreator.class.getName());

    private static ScriptExecScript get(String type) {
	if ("bat".equals(type)) return new BatExecScript();
	if ("bsh".equals(type)) return new BshExecScript();
	return new ShExecScript();
    }

    /**
     * Writes the script-exec script that runs the scripts into a new temporary directory.
     * @param type script type
     * @param scripts the job's scripts, in the order they run
     * @param hostInfo host the job runs on
     * @return path of the written script, or null if it can't be written
     */
    public static String getScriptExecScript(String type, ScriptWrapper[] scripts, HostInfo hostInfo) {
	ScriptExecScript exec = get(type);
	String[] names = new String[scripts.length];
	for (int i = 0; i < names.length; i++) {
	    names[i] = new File(scripts[i].getPath()).getName();
	}
	try {
	    File file = new File(Files.createTempDirectory("script_exec").toFile(), exec.getScriptExecScriptName(hostInfo));
	    Files.writeString(file.toPath(), exec.createScriptExecScript(names, hostInfo));
	    file.deleteOnExit();
	    file.getParentFile().deleteOnExit();
	    return file.getPath();
	} catch (IOException e) {
	    logger.error("failed to write the script-exec script: " + e.getMessage());
	    return null;
	}
    }

    /**
     * @param type script type
     * @param path path of the script-exec script on the host
     * @return command line that starts it
     */
    public static String getScriptExecScriptExecString(String type, String path, HostInfo hostInfo) {
	return get(type).getScriptExecScriptExecString(path, hostInfo);
    }
}
