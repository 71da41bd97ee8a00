/*
 * Property set for the file named by the installation key "phase-viewer" under the pviewer home
 * directory, built with defaults PropertiesManager reads from phase-viewer.ini; PROPERTIES_PVIEWER
 * returns it.
 */
package ciss.phase_viewer.settings;

import java.util.Properties;

import org.apache.log4j.Logger;

class ChaseProperties extends GlobalProperties {
    private Logger logger = Logger.getLogger(ChaseProperties.class);

    protected ChaseProperties(InstallationProperties installation, Properties props) {
	super(installation, props);
    }

    protected void setFileName() {
	fileName=pviewerHomeDir+FS+installation.getProperty("phase-viewer");				
    }

    public String getFileName() {
	return fileName;
    }

    public int getPropertyType() {
	return PropertiesManager.PROPERTIES_PVIEWER;
    }
}
