/*
 * Builds the text of a Windows batch file that changes to __TARGETDIR__ and runs each given script
 * in order through "call", with "__" added before each name. When the scripting_remove_tmpfiles
 * setting reads true, it then deletes those prefixed files and finally the batch file itself,
 * whose name matches getScriptExecScriptName. getScriptExecScriptExecString gives the command that
 * runs it with output sent to Log.
 */
package ciss.phase_viewer.scripting.scriptexecscripts;

import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;
import ciss.phase_viewer.ssh.hosts.HostInfo;

import java.util.Vector;

import org.apache.log4j.Logger;

public class BatExecScript implements ScriptExecScript {
    private Logger logger = Logger.getLogger(BatExecScript.class.getName());
    private GlobalProperties props = PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_PVIEWER);

    public String createScriptExecScript(String[] execScripts, HostInfo hostInfo) {
	// Null or empty input yields an empty string rather than a script holding only the header and
	// cd line.
	if(execScripts==null || execScripts.length==0) {
	    return "";
	}
	String[] tmpscripts = new String[execScripts.length];
	for(int i=0;i<tmpscripts.length;i++) {
	    tmpscripts[i] = "__"+execScripts[i];
	}
	String ret="REM script execution script for the windows batch file, created by PHASE-Viewer"+System.getProperty("line.separator");

	ret += "cd /D __TARGETDIR__"+System.getProperty("line.separator");

	//Now execute the configuration scripts
	String call="call ";
	for(int i=0;i<tmpscripts.length;i++) {
	    ret += call + tmpscripts[i]+System.getProperty("line.separator");
	}
	
	//remove the tmp files
	String remove=props.getProperty("scripting_remove_tmpfiles");
	// Boolean(String) is true only for "true" in any letter case, so null, "yes" or "1" all leave
	// deletion off.
	boolean rem=new Boolean(remove).booleanValue();
	if(rem) {
	    Vector unique=Utils.removeDupli(tmpscripts);
	    if(unique != null) {
		for(int i=0;i<unique.size();i++) {
		    ret += "del " + unique.get(i)+System.getProperty("line.separator");
		}
	    }
	    //we have to write the last command into the bat file
	    ret += "del script_exec.bat"+System.getProperty("line.separator");
	}
	return ret;
    }
    public String getScriptExecScriptName(HostInfo hostInfo) {
	return "script_exec.bat";
    }
    public String getScriptExecScriptExecString(String scriptExecScript, HostInfo hostInfo) {
	// redirect the output into the file Log
	return "\""+scriptExecScript+"\" > Log";
    }
}
