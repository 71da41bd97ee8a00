package ciss.phase_viewer.settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Base of the settings types handed out by PropertiesManager. Each subclass names its file in
 * setFileName(); the file is loaded over the given defaults when the settings are created.
 */
public abstract class GlobalProperties extends Properties {
    private static Logger logger = Logger.getLogger(GlobalProperties.class.getName());
    private static Vector<PropertiesListener> listeners = new Vector<PropertiesListener>();

    protected String FS = System.getProperty("file.separator");
    /** install root, the pviewer.home system property */
    protected String instDir = System.getProperty("pviewer.home");
    /** the user's settings directory, ~/.phase-viewer */
    protected String pviewerHomeDir = System.getProperty("user.home") + FS + ".phase-viewer";
    protected InstallationProperties installation;
    protected String fileName;

    protected GlobalProperties() {
	this(null, null);
    }

    protected GlobalProperties(InstallationProperties installation) {
	this(installation, null);
    }

    protected GlobalProperties(InstallationProperties installation, Properties defaultProperties) {
	super(defaultProperties);
	this.installation = installation;
	setFileName();
	load();
    }

    /**
     * Loads the settings file; a missing file leaves only the defaults.
     */
    private void load() {
	if (!new File(fileName).isFile()) {
	    logger.debug("no settings file " + fileName);
	    return;
	}
	try (FileInputStream in = new FileInputStream(fileName)) {
	    load(in);
	} catch (IOException ioe) {
	    logger.error("failed to read " + fileName);
	}
    }

    /**
     * Reads the settings file again in place of the values held, as after a restore of the defaults.
     */
    public void reload() {
	clear();
	load();
    }

    /**
     * Writes the settings to their file, then tells every PropertiesListener.
     * @return false if the file can't be written
     */
    public boolean store() {
	try (FileOutputStream out = new FileOutputStream(fileName)) {
	    store(out, null);
	} catch (IOException ioe) {
	    logger.error("failed to write " + fileName);
	    return false;
	}
	for (PropertiesListener listener : listeners) {
	    listener.propertiesStored(this);
	}
	return true;
    }

    public static void addPropertiesListener(PropertiesListener listener) {
	listeners.add(listener);
    }

    public static void removePropertiesListener(PropertiesListener listener) {
	listeners.remove(listener);
    }

    protected abstract void setFileName();

    public abstract String getFileName();

    public abstract int getPropertyType();
}
