/*
 * Property set stored in the file named by the installation key "last_used_dir" under the pviewer
 * home directory; unlike most siblings the class is public, and PropertiesManager caches one
 * instance.
 */
package ciss.phase_viewer.settings;

import org.apache.log4j.Logger;

public class LastUsedDirProperties extends GlobalProperties {
    private Logger logger = Logger.getLogger(LastUsedDirProperties.class.getName());
    public LastUsedDirProperties(InstallationProperties installation) {
	super(installation);
    }
    protected void setFileName() {
	fileName=pviewerHomeDir+FS+installation.getProperty("last_used_dir");				
    }
    public String getFileName() {
	return fileName;
    }
    public int getPropertyType() {
	return PropertiesManager.PROPERTIES_LAST_USED_DIR;
    }
}
