/*
 * Property set for the file named by the installation key "acvconfig" under the pviewer home
 * directory, built with defaults that PropertiesManager loads from a classpath resource.
 */
package ciss.phase_viewer.settings;

import java.util.Properties;

class ACVProperties extends GlobalProperties {
    protected ACVProperties(InstallationProperties installation, Properties defaultProperties) {
	super(installation, defaultProperties);
    }
    protected void setFileName() {
	fileName=pviewerHomeDir+FS+installation.getProperty("acvconfig");				
    }
    public String getFileName() {
	return fileName;
    }
    public int getPropertyType() {
	return PropertiesManager.PROPERTIES_ACV;
    }
}
