/*
 * Generates a launcher that runs all given scripts in a single Java invocation in
 * interpreter_mode, passing their "__"-prefixed names as arguments in order. Each public method
 * tests the same condition, a local host while the JVM's os.name starts with "windows", to choose
 * between batch and sh output, so the script name, its text and its run command agree. Deleting
 * temporary files follows the scripting_remove_tmpfiles setting.
 */
package ciss.phase_viewer.scripting.scriptexecscripts;

import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;
import ciss.phase_viewer.ssh.hosts.HostInfo;

import java.util.Vector;

import org.apache.log4j.Logger;

public class BshExecScript implements ScriptExecScript {
    private Logger logger = Logger.getLogger(BshExecScript.class.getName());
    private GlobalProperties props = PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_PVIEWER);
    public String getScriptExecScriptName(HostInfo hostInfo) {
	// os.name belongs to the JVM running this code, so a remote host always gets the sh variant,
	// even when it runs Windows.
	if(hostInfo.isLocalHost() && System.getProperty("os.name").toLowerCase().startsWith("windows")) {
	    return "script_exec.bat";
	} else {
	    return "script_exec.sh";
	}

    }

    public String createScriptExecScript(String[] execScripts, HostInfo hostInfo) {
	if(execScripts==null || execScripts.length==0) {
	    return "";
	}
	if(hostInfo.isLocalHost() && System.getProperty("os.name").toLowerCase().startsWith("windows")) {
	    return getBat(execScripts);
	} else {
	    return getSh(execScripts);
	}
    }

    /**
     * Lines end with the JVM's line separator, and the final self-delete uses the same bat name
     * that getScriptExecScriptName returns.
     */
    private String getBat(String[] execScripts) {
	String[] tmpscripts=new String[execScripts.length];
	for(int i=0;i<tmpscripts.length;i++) {
	    tmpscripts[i]="__"+execScripts[i];
	}
	String ret="cd /D __TARGETDIR__"+ System.getProperty("line.separator");
	ret+="\"__JAVA__\" -Dpviewer.home=\"__CHASEDIR__\" -jar \"__CHASEJAR__\" interpreter_mode ";
	// Example: {"a.bsh","b.bsh"} appends " __a.bsh __b.bsh" to the one java line, so both scripts
	// go to the same interpreter run.
	for(int i=0;i<tmpscripts.length;i++) {
	    ret+=" "+tmpscripts[i];
	}
	
	ret+= System.getProperty("line.separator");
	String remove=props.getProperty("scripting_remove_tmpfiles");
	boolean rem=new Boolean(remove).booleanValue();
	if(rem) {
	    Vector unique=Utils.removeDupli(tmpscripts);
	    if(unique != null) {
		for(int i=0;i<unique.size();i++) {
		    ret += "del " + unique.get(i)+ System.getProperty("line.separator");
		}
	    }
	    //we have to write the last command into the bat file
	    ret += "del script_exec.bat"+ System.getProperty("line.separator");
	}
	return ret;
    }

    /**
     * Same command as getBat but with "\n" endings, a quoted cd, and rm -f, which does not fail
     * when a file is already gone.
     */
    private String getSh(String[] execScripts) {
	String[] tmpscripts=new String[execScripts.length];
	for(int i=0;i<tmpscripts.length;i++) {
	    tmpscripts[i]="__"+execScripts[i];
	}
	String ret="#!/bin/sh\n";
	ret+="cd \"__TARGETDIR__\"\n";
	ret+="\"__JAVA__\" -Dpviewer.home=\"__CHASEDIR__\" -jar \"__CHASEJAR__\" interpreter_mode ";
	for(int i=0;i<tmpscripts.length;i++) {
	    ret+=" "+tmpscripts[i];
	}

	ret+="\n";
	String remove=props.getProperty("scripting_remove_tmpfiles");
	boolean rem=new Boolean(remove).booleanValue();
	if(rem) {
	    Vector unique=Utils.removeDupli(tmpscripts);
	    if(unique != null) {
		for(int i=0;i<unique.size();i++) {
		    ret += "rm -f ./" + unique.get(i)+"\n";
		}
	    }
	    // The launcher removes itself only when deletion is enabled.
	    ret += "rm -f ./script_exec.sh\n";
	}
	return ret;
    }
    public String getScriptExecScriptExecString(String scriptExecScript, HostInfo hostInfo) {
	if(hostInfo.isLocalHost() && System.getProperty("os.name").toLowerCase().startsWith("windows")) {
	    // redirect the output into the file Log
	    return "\""+scriptExecScript+"\">Log";
	} else {
	    // Outside local Windows the path is returned quoted, with no Log redirection.
	    return "\""+scriptExecScript+"\"";
	}
    }
}
