/*
 * Keeps a combo box in step with one key of a GlobalProperties. The stored value is selected at
 * construction, and every action event writes the current selection back under that key.
 */
package ciss.phase_viewer.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import org.apache.log4j.Logger;

public class PropConfigCombo extends JComboBox implements PropConfigGUI {
    private Logger logger = Logger.getLogger(PropConfigCombo.class.getName());
    private String key;
    private GlobalProperties properties;

    public PropConfigCombo(String[] choices, String key, GlobalProperties properties) {
	super(choices);
	this.key=key;
	this.properties=properties;
	init();
    }

    private void init() {
	// The listener is attached before load runs, so any action event fired by the initial
	// selection also reaches save.
	addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    save();
		}
	    });
	load();
    }

    public void save() {
	// A key missing from the properties selects nothing, and nothing is written back for it.
	if (getSelectedItem() == null) return;
	String value=(getSelectedItem()).toString();
	properties.setProperty(key, value);
    }

    public void load() {
	String val=properties.getProperty(key);
	setSelectedItem(val);
    }
}
