package ciss.phase_viewer.plugins.viewer.prefs;

import ciss.phase_viewer.acviewer.BaseJ3DPanel;
import ciss.phase_viewer.plugins.viewer.prefs.prefseditor.PreferenceEditor;
import ciss.phase_viewer.plugins.viewer.prefs.prefseditor.PrefsEditor;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.BoxLayout;

/**
 * Settings of the hydrogen bonds: shown or not, colour, width and line type (BondObject reads them when the viewer is redrawn).
 */
public class HbondConfigPanel extends PreferenceEditor {

    public HbondConfigPanel(BaseJ3DPanel parent) {
        super(parent, "Hydrogen bonds", new Dimension(380, 200));
        Container cont = getContentPane();
        cont.setLayout(new BoxLayout(cont, BoxLayout.Y_AXIS));
        editors = new PrefsEditor(parent, new String[][] {
            {"show_hbond", "show hydrogen bonds", "bool"},
            {"hbond_color", "colour", "color"},
            {"hbond_width", "width", "text"},
            {"hbond_type", "line type", "solid|dashed|dotted"}});
        cont.add(editors);
        cont.add(createButtons());
    }
}
