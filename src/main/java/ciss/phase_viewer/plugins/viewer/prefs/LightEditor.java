package ciss.phase_viewer.plugins.viewer.prefs;

import ciss.phase_viewer.acviewer.BaseJ3DPanel;
import ciss.phase_viewer.plugins.viewer.prefs.prefseditor.PreferenceEditor;
import ciss.phase_viewer.plugins.viewer.prefs.prefseditor.PrefsEditor;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.BoxLayout;

/**
 * Settings of the scene's lights: ambient and directional intensity (0..1) and the direction of the directional light, set on the open viewer when applied.
 */
public class LightEditor extends PreferenceEditor {

    public LightEditor(BaseJ3DPanel parent) {
        super(parent, "Lights", new Dimension(380, 180));
        Container cont = getContentPane();
        cont.setLayout(new BoxLayout(cont, BoxLayout.Y_AXIS));
        editors = new PrefsEditor(parent, new String[][] {
            {"light_ambient", "ambient intensity", "text"},
            {"light_directional", "directional intensity", "text"},
            {"light_direction", "direction x,y,z", "text"}});
        cont.add(editors);
        cont.add(createButtons());
    }
}
