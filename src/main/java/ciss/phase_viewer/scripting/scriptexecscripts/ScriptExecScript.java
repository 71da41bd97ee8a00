package ciss.phase_viewer.scripting.scriptexecscripts;

import ciss.phase_viewer.ssh.hosts.HostInfo;

/**
 * The script-exec script of a script type: the script that changes to the job's directory on
 * the host and runs the job's scripts there, and the command line that starts it.
 */
public interface ScriptExecScript {

    /**
     * @param execScripts file names of the job's scripts, in the order they run
     * @param hostInfo host the job runs on
     * @return text of the script-exec script, with its keywords (__TARGETDIR__, ...) still in it
     */
    public String createScriptExecScript(String[] execScripts, HostInfo hostInfo);

    /**
     * @return file name of the script-exec script on that host
     */
    public String getScriptExecScriptName(HostInfo hostInfo);

    /**
     * @param scriptExecScript path of the script-exec script on the host
     * @return command line that starts it
     */
    public String getScriptExecScriptExecString(String scriptExecScript, HostInfo hostInfo);
}
