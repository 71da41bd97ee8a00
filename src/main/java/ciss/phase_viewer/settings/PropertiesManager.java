/*
 * Hands out one shared GlobalProperties per type code, creating each lazily on first request and
 * caching it in a static field. The InstallationProperties instance is created first on every path
 * because the other types are built from it. The pviewer and ACV sets are also given default
 * Properties, read from an ini file and a classpath resource before construction. Later calls
 * return the cached object without rereading.
 */
package ciss.phase_viewer.settings;

import ciss.phase_viewer.common.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PropertiesManager {
    /**
     * These codes are also what each subclass's getPropertyType returns.
     */
    public static final int PROPERTIES_PVIEWER=0;
    public static final int PROPERTIES_ACV=1;
    public static final int PROPERTIES_SIZE=2;
    public static final int PROPERTIES_ELEMINFO=3;
    public static final int PROPERTIES_INSTALLATION=4;
    public static final int PROPERTIES_LAST_USED_DIR=5;
    public static final int PROPERTIES_WINDOW=6;

    private static InstallationProperties installation;
    private static GlobalProperties Chase;
    private static GlobalProperties ACV;
    private static GlobalProperties Size;
    private static GlobalProperties Element;
    private static GlobalProperties Last_used_dir;
    private static GlobalProperties windows;

    private static Logger logger = Logger.getLogger(PropertiesManager.class.getName());
    public static GlobalProperties getGlobalProperties(int propertyType) {
	if(installation == null) {
	    installation = new InstallationProperties();
	}
	
	if(propertyType==PROPERTIES_INSTALLATION) {
	    return installation;
	} else if(propertyType==PROPERTIES_PVIEWER) {
	    if(Chase==null) {
		// load the default properties from the installation directory
		String FS=System.getProperty("file.separator");
		File defaultChaseini=new File(System.getProperty("pviewer.home")+FS+"install"+FS+"install_files"+FS+"phase-viewer.ini");
		Properties props=new Properties();
		// If the file cannot be read, the stack trace is printed and the set is still built, with
		// empty defaults.
		try (FileInputStream in = new FileInputStream(defaultChaseini)) {
		    props.load(in);
		} catch (IOException ioe) {
		    ioe.printStackTrace();
		}
		Chase = new ChaseProperties(installation, props);
	    }
	    return Chase;
	} else if(propertyType==PROPERTIES_ACV) {
	    if(ACV==null) {
		InputStream inStream=GlobalProperties.class.getResourceAsStream("/ciss/phase_viewer/settings/acvconfig.properties");
		// Either an os.name starting with "Linux" or a parseJREVersion result of 170 or more swaps
		// in the acvconfig_linux resource.
		if(System.getProperty("os.name").startsWith("Linux") || Utils.parseJREVersion()>=170) {
		    inStream=GlobalProperties.class.getResourceAsStream("/ciss/phase_viewer/settings/acvconfig_linux.properties");
		}

		Properties props=new Properties();
		try {
		    props.load(inStream);
		} catch (IOException ioe) {
		    ioe.printStackTrace();
		}
		ACV = new ACVProperties(installation, props);
	    }
	    return ACV;
	} else if(propertyType==PROPERTIES_SIZE) {
	    if(Size==null) {
		Size = new SizeProperties(installation);
	    }
	    return Size;
	} else if(propertyType==PROPERTIES_ELEMINFO) {
	    if(Element==null) {
		Element = new ElementProperties(installation);
	    }
	    return Element;
	} else if(propertyType==PROPERTIES_LAST_USED_DIR) {
	    if(Last_used_dir==null) {
		Last_used_dir = new LastUsedDirProperties(installation);
	    }
	    return Last_used_dir;
	} else if(propertyType==PROPERTIES_WINDOW) {
	    if(windows==null) {
		windows = new WindowProperties(installation);
	    }
	    return windows;
	} else {
	    // Any other code, such as 7, only logs at debug level and falls through to return null, so
	    // callers must check the result.
	    logger.debug("wrong property type");
	}
	return null;
    }
}
