/*
 * Property set stored under the pviewer home directory in the file named by the installation key
 * "windows", cached by PropertiesManager as PROPERTIES_WINDOW.
 */
package ciss.phase_viewer.settings;

import org.apache.log4j.Logger;

class WindowProperties extends GlobalProperties {
    private Logger logger = Logger.getLogger(WindowProperties.class.getName());

    public WindowProperties(InstallationProperties installation) {
	super(installation);
    }

    protected void setFileName() {
	String win = installation.getProperty("windows");
	// A missing key falls back to windows.properties, so the file name never contains "null".
	if(win==null) {
	    win = "windows.properties";
	}
	fileName=pviewerHomeDir+FS+win;				
    }

    public int getPropertyType() {
	return PropertiesManager.PROPERTIES_WINDOW;
    }
    
    public String getFileName() {
	return fileName;
    }
}
