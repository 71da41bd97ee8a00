/*
 * Property set read from install/install_files/filesv2 under the installation directory; the other
 * property classes are built from it and look up their file names in it by key.
 */
package ciss.phase_viewer.settings;

import org.apache.log4j.Logger;

class InstallationProperties extends GlobalProperties {
    private Logger logger = Logger.getLogger(InstallationProperties.class);

    protected InstallationProperties() {
	super();
    }
    protected void setFileName() {
	fileName=instDir+FS+"install"+FS+"install_files"+FS+"filesv2";
    }
    public String getFileName() {
	return fileName;
    }
    public int getPropertyType() {
	return PropertiesManager.PROPERTIES_INSTALLATION;
    }
}
