/*
 * Edits one host property in a text field, as a HostConfigEditors: getPropertyType gives the key
 * it was built with, and getValue gives the text with surrounding blanks trimmed.
 */
package ciss.phase_viewer.ssh.hosts;

import javax.swing.JTextField;

/**
 * Text field editing one host property.
 */
class JTextFieldHostConfigurator extends JTextField implements HostConfigEditors {
    private String property;

    protected JTextFieldHostConfigurator(String property, int collen) {
	super(collen);
	this.property = property;
    }

    public String getPropertyType() {
	return property;
    }

    public String getValue() {
	return getText().trim();
    }

    public void setValue(String value) {
	setText(value);
    }
}
