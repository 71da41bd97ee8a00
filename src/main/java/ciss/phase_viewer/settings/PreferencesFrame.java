package ciss.phase_viewer.settings;

import ciss.phase_viewer.common.SimpleHeavyGUI;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * The preferences: a choice for each setting of phase-viewer.ini that takes one of a fixed set of
 * values. A choice takes effect at once; OK writes the settings to the user's file.
 */
public class PreferencesFrame extends SimpleHeavyGUI {
    private static Logger logger = Logger.getLogger(PreferencesFrame.class.getName());
    private static final String[] TRUE_FALSE = {"true", "false"};
    private static final String[] KEYS = {"allow_light_overlay_heavy", "file_browser_init_expand",
					  "sftp_client_ask_delfile", "scripting_remove_tmpfiles", "exec_bin_directly"};

    public PreferencesFrame() {
	super("Preferences", true, new Dimension(420, 240));
    }

    protected JPanel createMainPanel() {
	GlobalProperties props = PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_PVIEWER);
	JPanel panel = new JPanel(new GridLayout(KEYS.length, 2));
	for (String key : KEYS) {
	    panel.add(new JLabel(key));
	    panel.add(new PropConfigCombo(TRUE_FALSE, key, props));
	}
	return panel;
    }

    protected boolean action() {
	logger.debug("storing preferences");
	return PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_PVIEWER).store();
    }
}
