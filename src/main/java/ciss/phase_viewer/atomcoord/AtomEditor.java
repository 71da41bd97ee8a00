package ciss.phase_viewer.atomcoord;

import ciss.phase_viewer.common.TaggedString;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTableColumns;
import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * A window that edits one atom: a field for each column of the atom table (element, rx, ry, rz
 * and the atom's other properties). "apply" hands the atom to the AtomListeners and closes the
 * window; the event's index is the atom's row, or -1 for a new atom. "remove" calls
 * removeSelected, "cancel" closes the window.
 */
public class AtomEditor extends InternalFrameChase {
    private Logger logger = Logger.getLogger(AtomEditor.class.getName());

    private InputInterfaceTableColumns[] columns;
    private JComponent[] fields;
    private boolean newAtom;
    private int index;
    private Vector<AtomListener> listeners = new Vector<AtomListener>();

    /**
     * Edits an atom.
     * @param atom the atom whose values the fields start with, or null for the columns' defaults
     * @param newAtom whether the applied atom is a new one (added) rather than the atom of the row
     * @param index the row of the atom
     */
    public AtomEditor(InputInterfaceTableColumns[] columns, Atom atom, boolean newAtom, int index, String title,
		      Dimension size) {
	super(title, size);
	this.columns = columns;
	this.newAtom = newAtom;
	this.index = index;
	createGUI(atom);
    }

    /**
     * Edits a new atom, its fields starting with the columns' defaults.
     */
    public AtomEditor(InputInterfaceTableColumns[] columns, String title, Dimension size) {
	this(columns, null, true, -1, title, size);
    }

    private void createGUI(Atom atom) {
	JPanel p = new JPanel(new GridLayout(columns.length, 2));
	fields = new JComponent[columns.length];
	for (int i = 0; i < columns.length; i++) {
	    String name = columns[i].getName();
	    String value = columns[i].getDefaultValue();
	    if (atom != null) {
		int xyz = "rx ry rz".indexOf(name.toLowerCase());
		if (name.equalsIgnoreCase("element")) value = atom.getElementName();
		else if (name.length() == 2 && xyz >= 0) value = atom.getPos()[xyz / 3];
		else if (atom.getProperty(name) != null) value = atom.getProperty(name);
	    }
	    if (name.matches("(?i)r[xyz]") && value.trim().length() == 0) value = "0";
	    if (columns[i].getChoices() != null) {
		JComboBox combo = new JComboBox(columns[i].getChoices());
		combo.setEditable(true);
		combo.setSelectedItem(value);
		fields[i] = combo;
	    } else {
		fields[i] = new JTextField(value, 10);
	    }
	    fields[i].setName(name);
	    fields[i].setToolTipText(columns[i].getToolTip());
	    p.add(new JLabel(name));
	    p.add(fields[i]);
	}
	JPanel buttons = new JPanel();
	String[] labels = {"apply", "remove", "cancel"};
	for (String label : labels) {
	    JButton b = new JButton(label);
	    b.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    String c = e.getActionCommand();
		    if (c.equals("apply")) apply();
		    else if (c.equals("remove")) removeSelected();
		    else dispose();
		}
	    });
	    buttons.add(b);
	}
	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(new JScrollPane(p), BorderLayout.CENTER);
	getContentPane().add(buttons, BorderLayout.SOUTH);
	revalidate();
    }

    /**
     * @return the atom of the fields' values: element, rx, ry, rz and the other columns as its
     * properties
     */
    public Atom getAtom() {
	String element = "";
	String[] pos = {"0", "0", "0"};
	TaggedString[] auxil = new TaggedString[columns.length];
	for (int i = 0; i < columns.length; i++) {
	    String name = columns[i].getName();
	    String value = fields[i] instanceof JComboBox ? String.valueOf(((JComboBox) fields[i]).getSelectedItem())
		: ((JTextField) fields[i]).getText();
	    value = value.trim();
	    int xyz = "rx ry rz".indexOf(name.toLowerCase());
	    if (name.equalsIgnoreCase("element")) element = value;
	    else if (name.length() == 2 && xyz >= 0) pos[xyz / 3] = value;
	    auxil[i] = new TaggedString(name, value);
	}
	return new Atom(element, pos, auxil);
    }

    public void addAtomListener(AtomListener l) {
	listeners.add(l);
    }

    /**
     * Hands the atom to the listeners and closes the window.
     */
    protected void apply() {
	AtomEvent e = new AtomEvent(getAtom(), newAtom ? -1 : index);
	logger.debug("applied " + e);
	for (AtomListener l : new Vector<AtomListener>(listeners)) l.atomStateChanged(e);
	dispose();
    }

    /**
     * The "remove" action; here the atom being made is dropped and the window closed. Subclasses
     * remove the atoms of their table.
     */
    protected void removeSelected() {
	dispose();
    }
}
