package ciss.phase_viewer.ssh.hosts;

import ciss.phase_viewer.common.TaggedString;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A host of the host list: its name and its properties (address, username, basedir, ...), as in
 * hosts.xml. The password is kept apart from the properties, so it never reaches hosts.xml.
 */
public class HostInfo implements Cloneable {
    private static Logger logger = Logger.getLogger(HostInfo.class.getName());
    private String name;
    private LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();
    private String password;

    public HostInfo(String name) {
	this.name = name;
    }

    public String getName() {
	return name;
    }

    public String getProperty(String key) {
	return properties.get(key);
    }

    public void setProperty(String key, String value) {
	properties.put(key, value);
    }

    /**
     * @return every property, in the order of hosts.xml
     */
    public TaggedString[] getHostProperties() {
	TaggedString[] ret = new TaggedString[properties.size()];
	int i = 0;
	for (Map.Entry<String, String> e : properties.entrySet()) {
	    ret[i++] = new TaggedString(e.getKey(), e.getValue());
	}
	return ret;
    }

    public String getPasswordString() {
	return password;
    }

    public void setPasswordString(String password) {
	this.password = password;
    }

    /**
     * Sets the "savepass" property, which tells HostList.save to keep the password.
     */
    public void setSavePassword(boolean save) {
	setProperty("savepass", String.valueOf(save));
    }

    /**
     * @return whether this is the machine the program runs on (the host "localhost")
     */
    public boolean isLocalHost() {
	return name.equals("localhost");
    }

    protected void debug() {
	logger.debug("host: " + name + " " + properties);
    }

    public Object clone() {
	try {
	    HostInfo copy = (HostInfo) super.clone();
	    copy.properties = new LinkedHashMap<String, String>(properties);
	    return copy;
	} catch (CloneNotSupportedException e) {
	    throw new InternalError(e);
	}
    }
}
