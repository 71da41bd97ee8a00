package ciss.phase_viewer.plugins.viewer.prefs;

import ciss.phase_viewer.acviewer.BaseJ3DPanel;
import ciss.phase_viewer.acviewer.ChaseTransformGroup;
import ciss.phase_viewer.acviewer.CoordsViewerInterface;
import ciss.phase_viewer.acviewer.J3DPanel;
import ciss.phase_viewer.plugins.viewer.prefs.prefseditor.PreferenceEditor;
import ciss.phase_viewer.plugins.viewer.prefs.prefseditor.PrefsEditor;
import ciss.phase_viewer.settings.GlobalProperties;

import java.awt.Container;
import java.awt.Dimension;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.swing.BoxLayout;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

import org.apache.log4j.Logger;

/**
 * Settings of the axes drawn in the scene: shown or not ("show_axis") and their length in angstrom
 * ("axis_length"). The x, y and z axes are red, green and blue lines from the origin of the
 * coordinates; applying draws them anew in the open viewer.
 */
public class AxisConfigPanel extends PreferenceEditor {

    private static Logger logger = Logger.getLogger(AxisConfigPanel.class.getName());

    public AxisConfigPanel(BaseJ3DPanel parent) {
        super(parent, "Axes", new Dimension(340, 140));
        Container cont = getContentPane();
        cont.setLayout(new BoxLayout(cont, BoxLayout.Y_AXIS));
        editors = new PrefsEditor(parent, new String[][] {
            {"show_axis", "show axes", "bool"},
            {"axis_length", "length (\u212B)", "text"}});
        cont.add(editors);
        cont.add(createButtons());
    }

    /** Removes the axes drawn and draws them anew if shown. */
    protected void apply() {
        drawAxes(panel);
    }

    /**
     * Removes the axes drawn in the panel and draws them anew if shown; also when a viewer opens
     * and when the data it shows change.
     */
    public static void drawAxes(J3DPanel panel) {
        ChaseTransformGroup root = (ChaseTransformGroup) panel.getRootTransform();
        Node[] old = root.getChildren(Axes.class);
        if (old != null) {
            for (Node n : old) ((Axes) n).detach();
        }
        GlobalProperties p = panel.getJ3DProperties();
        if (!"true".equalsIgnoreCase(p.getProperty("show_axis"))) return;
        double len;
        try {
            len = Double.parseDouble(p.getProperty("axis_length").trim());
        } catch (Exception e) {
            logger.error("axis length must be a number");
            return;
        }
        double[] origin = new double[3];
        double scale = 1;
        if (panel instanceof CoordsViewerInterface) {
            double[] jusin = ((CoordsViewerInterface) panel).getCD().getJusin();
            scale = ((CoordsViewerInterface) panel).getCD().getLenMax();
            for (int i = 0; i < 3; i++) origin[i] = -jusin[i] / scale;
        }
        root.addChild(new Axes(origin, len / scale));
    }

    /** The three axes. */
    public static class Axes extends BranchGroup {
        Axes(double[] o, double len) {
            setCapability(ALLOW_DETACH);
            LineArray la = new LineArray(6, LineArray.COORDINATES | LineArray.COLOR_3);
            for (int i = 0; i < 3; i++) {
                Point3d end = new Point3d(o);
                if (i == 0) end.x += len;
                if (i == 1) end.y += len;
                if (i == 2) end.z += len;
                Color3f c = new Color3f(i == 0 ? 1 : 0, i == 1 ? 1 : 0, i == 2 ? 1 : 0);
                la.setCoordinate(2 * i, new Point3d(o));
                la.setCoordinate(2 * i + 1, end);
                la.setColor(2 * i, c);
                la.setColor(2 * i + 1, c);
            }
            Appearance app = new Appearance();
            app.setLineAttributes(new LineAttributes(3, LineAttributes.PATTERN_SOLID, true));
            addChild(new Shape3D(la, app));
        }
    }
}
