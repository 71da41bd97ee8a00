/*
 * Property set whose file is named by the installation key "elementinfo" under the pviewer home
 * directory, cached by PropertiesManager as PROPERTIES_ELEMINFO.
 */
package ciss.phase_viewer.settings;

class ElementProperties extends GlobalProperties {
    protected ElementProperties(InstallationProperties installation) {
	super(installation);
    }
    protected void setFileName() {
	fileName=pviewerHomeDir+FS+installation.getProperty("elementinfo");			
    }
    public String getFileName() {
	return fileName;
    }
    public int getPropertyType() {
	return PropertiesManager.PROPERTIES_ELEMINFO;
    }
}
