package ciss.phase_viewer.common;

import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * File chooser that starts in the directory last used for its kind of file, and remembers the
 * directory of each approved choice (the user's last_used_dir file).
 */
public class ChaseFileChooser extends JFileChooser {
    private String key;
    private boolean remember = true;

    public ChaseFileChooser() {
    }

    /**
     * @param key kind of file, such as "media"
     */
    public ChaseFileChooser(String key) {
	this.key = key;
	String dir = PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_LAST_USED_DIR).getProperty(key);
	if (dir != null) {
	    setCurrentDirectory(new File(dir));
	}
    }

    /**
     * @param key kind of file, such as "base"
     * @param remember whether the directory of an approved choice is kept for the next chooser
     */
    public ChaseFileChooser(String key, boolean remember) {
	this(key);
	this.remember = remember;
    }

    public void approveSelection() {
	super.approveSelection();
	if (key != null && remember) {
	    GlobalProperties dirs = PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_LAST_USED_DIR);
	    dirs.setProperty(key, getCurrentDirectory().getPath());
	    dirs.store();
	}
    }
}
