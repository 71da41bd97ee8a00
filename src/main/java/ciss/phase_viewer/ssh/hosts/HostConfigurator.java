/*
 * Edits the host list in an internal frame with a list of host names, a text field for each host
 * property and a password field. Choosing a name first writes the editors into the host shown
 * before and then loads the new host into them. The shared field current tracks which host the
 * editors belong to. Add, remove and save change the HostList and the name list together.
 */
package ciss.phase_viewer.ssh.hosts;

import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.jdom.Verifier;

/**
 * Edits the host list: the hosts' properties and passwords, new and removed hosts. Save writes
 * hosts.xml and the password files.
 */
public class HostConfigurator extends InternalFrameChase {
    private static Logger logger = Logger.getLogger(HostConfigurator.class.getName());
    private static final String[] PROPERTIES = {"address", "username", "basedir", "bindir", "default", "savepass"};

    private HostList hosts = HostList.getHostList();
    private DefaultListModel names = new DefaultListModel();
    private JList list = new JList(names);
    /**
     * The extra last slot holds the password field, so labelling, loading and apply treat it like
     * the text fields.
     */
    private HostConfigEditors[] editors = new HostConfigEditors[PROPERTIES.length + 1];
    private JPasswordFieldHostConfigurator password = new JPasswordFieldHostConfigurator(20);
    private HostInfo current;

    public HostConfigurator() {
	super("host configurator", new Dimension(560, 300));
	JPanel fields = new JPanel(new GridLayout(editors.length, 2));
	for (int i = 0; i < PROPERTIES.length; i++) {
	    editors[i] = new JTextFieldHostConfigurator(PROPERTIES[i], 20);
	}
	editors[PROPERTIES.length] = password;
	for (HostConfigEditors editor : editors) {
	    fields.add(new JLabel(editor.getPropertyType()));
	    fields.add((java.awt.Component) editor);
	}
	for (String name : HostList.getHostNames()) {
	    names.addElement(name);
	}
	list.addListSelectionListener(new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {
		    select(hosts.getHostInfo((String) list.getSelectedValue()));
		}
	    });
	JPanel buttons = new JPanel();
	buttons.add(button("add", new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    addHost(JOptionPane.showInternalInputDialog(HostConfigurator.this, "name of the new host"));
		}
	    }));
	buttons.add(button("remove", new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    removeHost();
		}
	    }));
	buttons.add(button("save", new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // Apply runs first because edits to the shown host are only written back when the
		    // selection changes.
		    apply();
		    hosts.save();
		}
	    }));
	getContentPane().add(new JScrollPane(list), BorderLayout.WEST);
	getContentPane().add(fields, BorderLayout.CENTER);
	getContentPane().add(buttons, BorderLayout.SOUTH);
	// Selecting the first host fires the selection listener and fills the editors; apply does
	// nothing because current is still null.
	list.setSelectedIndex(0);
    }

    private JButton button(String text, ActionListener listener) {
	JButton button = new JButton(text);
	button.addActionListener(listener);
	return button;
    }

    /**
     * Keeps the edits of the shown host and shows the given one.
     */
    private void select(HostInfo host) {
	// This must run before current is reassigned, or the edits would be lost or written into the
	// new host.
	apply();
	current = host;
	for (HostConfigEditors editor : editors) {
	    editor.setValue(host == null ? "" : host.getProperty(editor.getPropertyType()));
	}
    }

    /**
     * Writes the editors into the shown host. A password field left empty keeps the password.
     */
    private void apply() {
	if (current == null) return;
	for (HostConfigEditors editor : editors) {
	    String type = editor.getPropertyType();
	    String value = editor.getValue();
	    // The password editor is found by identity, and its value goes through setPasswordString
	    // rather than setProperty.
	    if (editor == password) {
		if (value.length() > 0) current.setPasswordString(value);
		// Clearing the field means a later apply with nothing typed keeps the stored password.
		password.setText("");
	    } else if (value.length() > 0 || current.getProperty(type) != null) {
		current.setProperty(type, value);
	    }
	}
    }

    /**
     * Adds a host; its name becomes an element name of hosts.xml, so it must be a legal one.
     */
    private void addHost(String name) {
	// Null means the input dialog was cancelled.
	if (name == null) return;
	// The JDOM verifier returns null for a legal element name and a reason otherwise.
	String error = Verifier.checkElementName(name);
	if (error == null && hosts.getHostInfo(name) != null) error = name + " exists already";
	if (error != null) {
	    JOptionPane.showInternalMessageDialog(this, error);
	    return;
	}
	hosts.add(new HostInfo(name));
	names.addElement(name);
	// Selecting the new name fires select, which applies the previous host and shows the new one.
	list.setSelectedValue(name, true);
    }

    /**
     * Removes the shown host; localhost stays, as projects rely on it.
     */
    private void removeHost() {
	if (current == null || current.isLocalHost()) return;
	hosts.remove(current);
	names.removeElement(current.getName());
	// Current is cleared first so the selection change below does not write the editors into the
	// removed host.
	current = null;
	list.setSelectedIndex(0);
    }
}
