/*
 * Builds a Bourne shell launcher that changes to __TARGETDIR__, makes each "__"-prefixed script
 * executable and sources it in order, then removes files. Its exec string runs it in the
 * background with output in Log.
 */
package ciss.phase_viewer.scripting.scriptexecscripts;

import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;
import ciss.phase_viewer.ssh.hosts.HostInfo;

import java.util.Vector;

import org.apache.log4j.Logger;

public class ShExecScript implements ScriptExecScript {
    private Logger logger = Logger.getLogger(ShExecScript.class.getName());
    private GlobalProperties props = PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_PVIEWER);

    public String createScriptExecScript(String[] execScripts, HostInfo hostInfo) {
	if(execScripts==null || execScripts.length==0) {
	    return "";
	}
	String[] tmpscripts = new String[execScripts.length];
	for(int i=0;i<tmpscripts.length;i++) {
	    tmpscripts[i] = "__"+execScripts[i];
	}
	String ret="#!/bin/sh\n";
	ret+="# script execution script for the bourne shell script, created by PHASE-Viewer\n";
	ret+="cd \"__TARGETDIR__\"\n";

	for(int i=0;i<tmpscripts.length;i++) {
	    ret += "chmod 755 ./" + tmpscripts[i]+"\n";
	    // Sourcing with "." runs the script in the launcher's own shell, so directory and variable
	    // changes carry into the next script.
	    ret += ". ./" + tmpscripts[i]+"\n";
	}
	
	//remove the tmp files
	String remove=props.getProperty("scripting_remove_tmpfiles");
	boolean rem=new Boolean(remove).booleanValue();
	if(rem) {
	    Vector unique=Utils.removeDupli(tmpscripts);
	    if(unique != null) {
		for(int i=0;i<unique.size();i++) {
		    ret += "rm -f ./" + unique.get(i)+"\n";
		}
	    }
	}
	// This sits outside the setting's if block, so the launcher removes itself even when the
	// temporary scripts are kept.
	ret += "rm -f ./script_exec.sh\n";
	return ret;
    }
	
    public String getScriptExecScriptName(HostInfo hostInfo) {
	return "script_exec.sh";
    }
    public String getScriptExecScriptExecString(String scriptExecScript, HostInfo hostInfo) {
	// The trailing & lets the shell running this command return without waiting for the scripts to
	// finish.
	return "\""+scriptExecScript+"\" > Log &";
    }
}
