package ciss.phase_viewer.plugins.viewer.prefs;

import ciss.phase_viewer.acviewer.BaseJ3DPanel;
import ciss.phase_viewer.plugins.viewer.prefs.prefseditor.PreferenceEditor;
import ciss.phase_viewer.plugins.viewer.prefs.prefseditor.PrefsEditor;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.BoxLayout;

/**
 * Settings of the viewer's keys: the frames skipped per key press in animations (AnimKeyListener reads it when stored).
 */
public class KeyListenerConfig extends PreferenceEditor {

    public KeyListenerConfig(BaseJ3DPanel parent) {
        super(parent, "Key settings", new Dimension(360, 120));
        Container cont = getContentPane();
        cont.setLayout(new BoxLayout(cont, BoxLayout.Y_AXIS));
        editors = new PrefsEditor(parent, new String[][] {
            {"keylistener_frame_skip", "frames per key press", "text"}});
        cont.add(editors);
        cont.add(createButtons());
    }
}
