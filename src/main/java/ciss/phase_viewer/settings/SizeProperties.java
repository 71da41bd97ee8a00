/*
 * Property set stored in the file named by the installation key "sizeinfo" under the pviewer home
 * directory, cached as PROPERTIES_SIZE.
 */
package ciss.phase_viewer.settings;

class SizeProperties extends GlobalProperties {
    protected SizeProperties(InstallationProperties installation) {
	super(installation);
    }
    protected void setFileName() {
	fileName=pviewerHomeDir+FS+installation.getProperty("sizeinfo");			
    }
    public String getFileName() {
	return fileName;
    }
    public int getPropertyType() {
	return PropertiesManager.PROPERTIES_SIZE;
    }
}
