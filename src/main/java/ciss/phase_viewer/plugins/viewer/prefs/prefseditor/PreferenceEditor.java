package ciss.phase_viewer.plugins.viewer.prefs.prefseditor;

import ciss.phase_viewer.acviewer.J3DPanel;
import ciss.phase_viewer.mainpanel.InternalFrameChase;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropConfigGUI;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Enumeration;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Background;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Locale;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.vecmath.Color3f;
import javax.vecmath.Vector3f;

import org.apache.log4j.Logger;

/**
 * エディタダイアログ: a frame of the viewer's preferences holding an editor (a PropConfigGUI) above
 * OK, Apply and Cancel. OK and Apply save the editor into the viewer's properties, which redraws the
 * open viewer, and set its background and lights from them.
 */
public class PreferenceEditor extends InternalFrameChase {

    private static Logger logger = Logger.getLogger(PreferenceEditor.class.getName());

    /** the viewer edited */
    protected J3DPanel panel;
    /** the editor shown; a PropConfigGUI */
    protected JComponent editors;

    public PreferenceEditor(J3DPanel panel, String title, Dimension size) {
        super(title, size);
        this.panel = panel;
        panel.addDisposeOnExit(this);
    }

    /**
     * @return the OK, Apply and Cancel buttons
     */
    protected Component createButtons() {
        JPanel p = new JPanel();
        JButton ok = new JButton("OK");
        JButton apply = new JButton("Apply");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> {
            save();
            dispose();
        });
        apply.addActionListener(e -> save());
        cancel.addActionListener(e -> dispose());
        p.add(ok);
        p.add(apply);
        p.add(cancel);
        return p;
    }

    /** Saves the editor, then applies the settings to the open viewer. */
    public void save() {
        ((PropConfigGUI) editors).save();
        apply();
        applyToScene(panel, panel.getJ3DProperties());
    }

    /** Applies what the stored properties alone do not redraw; nothing here. */
    protected void apply() {
    }

    private static Color3f color(GlobalProperties p, String key, Color3f def) {
        try {
            String[] s = p.getProperty(key).split(",");
            return new Color3f(Float.parseFloat(s[0].trim()), Float.parseFloat(s[1].trim()), Float.parseFloat(s[2].trim()));
        } catch (Exception e) {
            return def;
        }
    }

    private static float number(GlobalProperties p, String key, float def) {
        try {
            return Float.parseFloat(p.getProperty(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Sets the background colour ("background_color") and the lights ("light_ambient",
     * "light_directional" intensities, "light_direction" x,y,z) of the panel's scene. The scene is
     * taken off its locale meanwhile, so its nodes need no write capability.
     */
    public static void applyToScene(J3DPanel panel, GlobalProperties p) {
        BranchGroup root = panel.getRootBranch();
        Locale locale = root.isLive() ? root.getLocale() : null;
        if (locale != null) locale.removeBranchGraph(root);
        try {
            float amb = number(p, "light_ambient", 0.4f);
            float dir = number(p, "light_directional", 1f);
            Color3f d = color(p, "light_direction", new Color3f(-1f, -1f, -2f));
            for (Enumeration e = root.getAllChildren(); e.hasMoreElements();) {
                Object o = e.nextElement();
                if (o instanceof Background) {
                    ((Background) o).setColor(color(p, "background_color", new Color3f()));
                } else if (o instanceof AmbientLight) {
                    ((AmbientLight) o).setColor(new Color3f(amb, amb, amb));
                } else if (o instanceof DirectionalLight) {
                    ((DirectionalLight) o).setColor(new Color3f(dir, dir, dir));
                    ((DirectionalLight) o).setDirection(new Vector3f(d.x, d.y, d.z));
                }
            }
        } finally {
            if (locale != null) locale.addBranchGraph(root);
        }
        logger.debug("background and lights set");
    }
}
