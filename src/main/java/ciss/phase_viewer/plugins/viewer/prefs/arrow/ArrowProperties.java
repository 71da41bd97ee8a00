/*
 * Keeps one set of force arrows under the viewer's root transform in step with three viewer
 * properties. On OK or Apply the dialog's editor first writes the properties, and then apply()
 * calls drawArrows. drawArrows removes every Arrows group under the root and unregisters it from
 * the configuration data; if "arrow_show" is "true", it builds a new group and registers it. A
 * registered group rebuilds its lines on each configuration update, reading positions, forces and
 * the length factor from the shared ConfigDataManager, so the arrows follow the frame shown.
 */
package ciss.phase_viewer.plugins.viewer.prefs.arrow;

import ciss.phase_viewer.acviewer.ConfigData;
import ciss.phase_viewer.acviewer.ConfigDataManager;
import ciss.phase_viewer.acviewer.ConfigDataUpdateEvent;
import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;
import ciss.phase_viewer.plugins.viewer.prefs.prefseditor.PreferenceEditor;
import ciss.phase_viewer.plugins.viewer.prefs.prefseditor.PrefsEditor;
import ciss.phase_viewer.settings.GlobalProperties;

import java.awt.Container;
import java.awt.Dimension;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.swing.BoxLayout;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

import org.apache.log4j.Logger;

/**
 * Settings of the arrows of the atomic forces: shown or not ("arrow_show"), length in angstrom per
 * unit of force ("arrow_scale") and colour ("arrow_color"). Each arrow runs from an atom along its
 * force, with a head of two short lines; the arrows follow the frame shown.
 */
public class ArrowProperties extends PreferenceEditor {

    private static Logger logger = Logger.getLogger(ArrowProperties.class.getName());

    private MainPanel mp;

    public ArrowProperties(MainPanel mp) {
        super(mp, "Force arrows", new Dimension(360, 160));
        this.mp = mp;
        Container cont = getContentPane();
        cont.setLayout(new BoxLayout(cont, BoxLayout.Y_AXIS));
        // Each row is key, label and kind; PrefsEditor saves them into the viewer's properties,
        // which drawArrows then reads through apply().
        editors = new PrefsEditor(mp, new String[][] {
            {"arrow_show", "show force arrows", "bool"},
            {"arrow_scale", "length per force (\u212B)", "text"},
            {"arrow_color", "colour", "color"}});
        cont.add(editors);
        cont.add(createButtons());
    }

    /** Removes the arrows drawn and draws them anew if shown. */
    protected void apply() {
        drawArrows(mp);
    }

    /** Removes the arrows drawn in the viewer and draws them anew if shown; also when a viewer opens. */
    public static void drawArrows(MainPanel mp) {
        // The cast expects this panel's root transform to be a TGAtom.
        TGAtom tg = (TGAtom) mp.getRootTransform();
        Node[] old = tg.getChildren(Arrows.class);
        if (old != null) {
            for (Node n : old) {
                // Each old group is unregistered before it is detached. An old set is removed even
                // when the arrows are now switched off.
                mp.getCD().unregister((Arrows) n);
                ((Arrows) n).detach();
            }
        }
        // Any value other than "true", in any letter case, leaves no arrows; a missing value does
        // too.
        if (!"true".equalsIgnoreCase(mp.getJ3DProperties().getProperty("arrow_show"))) return;
        Arrows a = new Arrows(mp.getCD(), mp.getJ3DProperties());
        mp.getCD().register(a);
        tg.addChild(a);
    }

    /** The arrows of the frame shown, drawn anew when the atoms change. */
    public static class Arrows extends BranchGroup implements ConfigData {
        private ConfigDataManager cd;
        private GlobalProperties p;
        private BranchGroup content;

        Arrows(ConfigDataManager cd, GlobalProperties p) {
            this.cd = cd;
            this.p = p;
            // ALLOW_DETACH lets drawArrows remove the group while it is live; the two children
            // capabilities let build() detach and add content after the group is in the scene.
            setCapability(ALLOW_DETACH);
            setCapability(ALLOW_CHILDREN_WRITE);
            setCapability(ALLOW_CHILDREN_EXTEND);
            build();
        }

        private void build() {
            // Forces are multiplied by arrow_scale divided by cd.getLenMax(). For example,
            // arrow_scale 2, getLenMax 10 and force (0.5,0,0) put the tip 0.1 along x from the
            // atom. A value that is not a number makes parseDouble throw.
            double scale = Double.parseDouble(p.getProperty("arrow_scale", "1").trim()) / cd.getLenMax();
            String[] c = p.getProperty("arrow_color", "1,0.3,0.3").split(",");
            double[][] pos = cd.getScenePositions();
            // Each atom gets six vertices, forming three segments: the shaft, then each head line
            // from the tip. A LineArray needs a positive vertex count, so with no atoms six unused
            // vertices are kept.
            LineArray la = new LineArray(Math.max(6 * pos.length, 6), LineArray.COORDINATES);
            for (int i = 0; i < pos.length; i++) {
                double[] f = cd.getAtom(i).getForceDouble();
                // An atom without a force gets a zero vector, so all six of its vertices sit on
                // the atom.
                if (f == null) f = new double[3];
                Point3d from = new Point3d(pos[i]);
                Point3d to = new Point3d(pos[i][0] + f[0] * scale, pos[i][1] + f[1] * scale, pos[i][2] + f[2] * scale);
                // the head: two lines back from the tip, a fifth of the length, spread sideways
                Point3d back = new Point3d();
                // back lies 20% of the way from the tip toward the atom.
                back.interpolate(to, from, 0.2);
                // side is perpendicular to the shaft in the xy plane. For a shaft along z it is
                // zero, so the perpendicular in the yz plane is used instead.
                double[] side = {-(to.y - from.y), to.x - from.x, 0};
                if (side[0] == 0 && side[1] == 0) side = new double[] {0, -(to.z - from.z), to.y - from.y};
                double len = from.distance(to), sl = Math.sqrt(side[0] * side[0] + side[1] * side[1] + side[2] * side[2]);
                // k scales side to a tenth of the shaft length, and a zero-length shaft gives k 0.
                // For example, from (0,0,0) to (1,0,0) gives back (0.8,0,0), side (0,1,0) and k
                // 0.1, so the head ends are (0.8,0.1,0) and (0.8,-0.1,0).
                double k = sl == 0 ? 0 : 0.1 * len / sl;
                la.setCoordinate(6 * i, from);
                la.setCoordinate(6 * i + 1, to);
                la.setCoordinate(6 * i + 2, to);
                la.setCoordinate(6 * i + 3, new Point3d(back.x + k * side[0], back.y + k * side[1], back.z + k * side[2]));
                la.setCoordinate(6 * i + 4, to);
                la.setCoordinate(6 * i + 5, new Point3d(back.x - k * side[0], back.y - k * side[1], back.z - k * side[2]));
            }
            Appearance app = new Appearance();
            app.setColoringAttributes(new ColoringAttributes(new Color3f(Float.parseFloat(c[0].trim()),
                    Float.parseFloat(c[1].trim()), Float.parseFloat(c[2].trim())), ColoringAttributes.SHADE_FLAT));
            // The lines are 2 wide, solid and antialiased.
            app.setLineAttributes(new LineAttributes(2, LineAttributes.PATTERN_SOLID, true));
            BranchGroup bg = new BranchGroup();
            // The content needs its own detach capability so that the next build can replace it.
            bg.setCapability(ALLOW_DETACH);
            bg.addChild(new Shape3D(la, app));
            // The new content is built before the old one is detached and replaced; on the first
            // build there is no old content.
            if (content != null) content.detach();
            content = bg;
            addChild(bg);
            logger.debug("force arrows of " + pos.length + " atoms");
        }

        /**
         * Every update rebuilds from the current data.
         */
        public void configDataUpdate() {build();}

        /**
         * The rescale flag and the event are not read; the arrows are always rebuilt whole.
         */
        public void configDataUpdate(boolean rescale, ConfigDataUpdateEvent e) {build();}

        /**
         * The group asks for updates only while it is attached to a live scene.
         */
        public boolean needsUpdate() {return isLive();}
    }
}
