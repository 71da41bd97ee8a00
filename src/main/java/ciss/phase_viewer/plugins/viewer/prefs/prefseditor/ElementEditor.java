/*
 * Edits the drawing data of one element at a time, chosen from the element definitions that have a
 * non-blank symbol. Choosing an element fills the fields from its ElementDef. save() writes the
 * fields back into that ElementDef, has ElementInfo write them to disk, and then passes the
 * viewer's properties to the data manager's propertiesStored.
 */
package ciss.phase_viewer.plugins.viewer.prefs.prefseditor;

import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.common.ElementDef;
import ciss.phase_viewer.common.ElementInfo;
import ciss.phase_viewer.settings.PropConfigGUI;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * Editor of an element's drawing data: radius, covalent radius and colour. save() writes them into
 * the element file (ElementInfo.toDisk) and redraws the open viewer.
 */
public class ElementEditor extends JPanel implements PropConfigGUI {

    private static Logger logger = Logger.getLogger(ElementEditor.class.getName());

    private MainPanel mp;
    private JComboBox element;
    private JTextField radius = new JTextField(8);
    private JTextField covrad = new JTextField(8);
    private JButton color = new JButton(" ");

    public ElementEditor(MainPanel mp) {
        this.mp = mp;
        Vector defs = new Vector();
        for (ElementDef d : ElementInfo.getElementInfo().getElementDef()) {
            // Null definitions, and those whose symbol is null or blank, are left out of the
            // chooser.
            if (d != null && d.getSymbol() != null && d.getSymbol().trim().length() > 0) defs.add(d);
        }
        element = new JComboBox(defs);
        // Four rows, each a label and its field.
        setLayout(new GridLayout(4, 2, 4, 2));
        add(new JLabel("element"));
        add(element);
        add(new JLabel("radius (\u212B)"));
        add(radius);
        add(new JLabel("covalent radius (\u212B)"));
        add(covrad);
        add(new JLabel("colour"));
        add(color);
        // Each choice refreshes the fields, so edits not yet saved are lost when another element
        // is picked.
        element.addActionListener(e -> load());
        color.addActionListener(e -> {
            Color c = JColorChooser.showDialog(this, "colour", color.getBackground());
            // A cancelled chooser returns null, and the colour is kept.
            if (c != null) color.setBackground(c);
        });
        load();
    }

    /** @return the element chooser */
    public JComboBox getElementChooser() {return element;}

    /** Shows the data of the element chosen. */
    public void load() {
        ElementDef d = (ElementDef) element.getSelectedItem();
        // An empty chooser has no selection, so nothing is shown.
        if (d == null) return;
        radius.setText(String.valueOf(d.getRadius()));
        covrad.setText(String.valueOf(d.getCovalentRadius()));
        float[] c = d.getColor();
        // A definition without a colour shows gray; this Color constructor needs each component
        // between 0 and 1.
        color.setBackground(c == null ? Color.GRAY : new Color(c[0], c[1], c[2]));
    }

    /** Sets the element's data, writes the element file and redraws the viewer. */
    public void save() {
        ElementDef d = (ElementDef) element.getSelectedItem();
        if (d == null) return;
        try {
            d.setRadius(Float.parseFloat(radius.getText().trim()));
            d.setCovalentRadius(Double.parseDouble(covrad.getText().trim()));
        } catch (NumberFormatException e) {
            // A field that is not a number stops the save before the colour is set or anything is
            // written.
            logger.error("radii must be numbers");
            return;
        }
        // The button's background is taken as r, g, b floats between 0 and 1, the same form load()
        // reads.
        d.setColor(color.getBackground().getRGBColorComponents(null));
        ElementInfo.getElementInfo().toDisk();
        // This runs after toDisk, so the chosen ElementDef already holds the new values.
        mp.getJ3DDataManager().propertiesStored(mp.getJ3DProperties());
        logger.info("element " + d.getSymbol() + " stored");
    }
}
