/*
 * Contract for producing default job-control scripts as ScriptWrapper objects; the registered
 * script types are shared with ScriptWrapper.
 */
package ciss.phase_viewer.jobcontrol;

import ciss.phase_viewer.scripting.ScriptWrapper;

public interface DefaultScriptCreator {
	
	public static final String[] REGISTERED_SCRIPT_TYPE = ScriptWrapper.REGISTERED_SCRIPT_TYPE;
	public static final String FS = System.getProperty("file.separator");
	/**
	 * Per-user scripts/jobcontrol directory; the trailing separator lets file names be appended
	 * directly.
	 */
	public static final String baseScriptDir = System.getProperty("user.home")+FS+".phase-viewer"+FS+"scripts"+FS+"jobcontrol"+FS;

	public boolean createDefaultScript();
	
	public ScriptWrapper[] getDefaultScripts();
	
} // end DefaultScriptCreator
