package ciss.phase_viewer.plugins.viewer.prefs.prefseditor;

import ciss.phase_viewer.acviewer.J3DPanel;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropConfigGUI;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * Editor of settings of the viewer's properties (PropertiesManager type 1), one row a key: a
 * number or text field, a colour button ("r,g,b" floats), a check box, or a choice. save() writes
 * the rows and stores the properties, which redraws the open viewer.
 */
public class PrefsEditor extends JPanel implements PropConfigGUI {

    private static Logger logger = Logger.getLogger(PrefsEditor.class.getName());

    /** the rows of the Appearance dialog: key, label, kind (text, color, bool, or choices a|b) */
    private static final String[][] APPEARANCE = {
        {"scale_atom", "atom radius factor", "text"},
        {"atom_style", "atom style", "sphere|circle"},
        {"bond_factor", "bond length factor", "text"},
        {"bond_width", "bond radius (\u212B)", "text"},
        {"bond_color", "bond colour", "color"},
        {"use_wire_for_bond", "bonds as lines", "bool"},
        {"show_hbond", "hydrogen bonds", "bool"},
        {"background_color", "background colour", "color"},
        {"cell_color", "cell colour", "color"},
        {"font_color", "label colour", "color"},
        {"font_name", "label font", "text"},
        {"font_size", "label size", "text"},
        {"transparency_of_temporary_atom", "transparency of temporary atoms", "text"}};

    private String[][] rows;
    private JComponent[] fields;
    private GlobalProperties prop;

    /** The appearance settings of the viewer. */
    public PrefsEditor(J3DPanel panel) {
        this(panel, APPEARANCE);
    }

    /**
     * @param rows per row the key, its label and its kind: "text", "color", "bool" or choices
     *             "a|b|c"
     */
    public PrefsEditor(J3DPanel panel, String[][] rows) {
        this.rows = rows;
        prop = panel.getJ3DProperties();
        setLayout(new GridLayout(rows.length, 2, 4, 2));
        fields = new JComponent[rows.length];
        for (int i = 0; i < rows.length; i++) {
            String kind = rows[i][2];
            if (kind.equals("color")) {
                JButton b = new JButton(" ");
                b.addActionListener(e -> {
                    Color c = JColorChooser.showDialog(this, "colour", b.getBackground());
                    if (c != null) b.setBackground(c);
                });
                fields[i] = b;
            } else if (kind.equals("bool")) {
                fields[i] = new JCheckBox();
            } else if (kind.contains("|")) {
                fields[i] = new JComboBox(kind.split("\\|"));
            } else {
                fields[i] = new JTextField(10);
            }
            add(new JLabel(rows[i][1]));
            add(fields[i]);
        }
        load();
    }

    /** @return the field of the key, or null */
    public JComponent getField(String key) {
        for (int i = 0; i < rows.length; i++) {
            if (rows[i][0].equals(key)) return fields[i];
        }
        return null;
    }

    /** Shows the stored values. */
    public void load() {
        for (int i = 0; i < rows.length; i++) {
            String v = prop.getProperty(rows[i][0], "");
            JComponent f = fields[i];
            if (f instanceof JButton) {
                try {
                    String[] s = v.split(",");
                    f.setBackground(new Color(Float.parseFloat(s[0]), Float.parseFloat(s[1]), Float.parseFloat(s[2])));
                } catch (Exception e) {
                    f.setBackground(Color.GRAY);
                }
            } else if (f instanceof JCheckBox) {
                ((JCheckBox) f).setSelected(v.equalsIgnoreCase("true"));
            } else if (f instanceof JComboBox) {
                ((JComboBox) f).setSelectedItem(v);
            } else {
                ((JTextField) f).setText(v);
            }
        }
    }

    /** Writes the values into the properties and stores them. */
    public void save() {
        for (int i = 0; i < rows.length; i++) {
            JComponent f = fields[i];
            String v;
            if (f instanceof JButton) {
                float[] c = f.getBackground().getRGBColorComponents(null);
                v = c[0] + "," + c[1] + "," + c[2];
            } else if (f instanceof JCheckBox) {
                v = String.valueOf(((JCheckBox) f).isSelected());
            } else if (f instanceof JComboBox) {
                v = String.valueOf(((JComboBox) f).getSelectedItem());
            } else {
                v = ((JTextField) f).getText().trim();
            }
            prop.setProperty(rows[i][0], v);
        }
        prop.store();
        logger.info("viewer settings stored");
    }
}
