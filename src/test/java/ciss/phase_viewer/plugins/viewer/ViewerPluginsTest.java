/*
 * Boots a coordinate viewer with four carbon atoms in a cubic cell and drives its plug-ins through
 * the viewer's menus. Afterwards it checks the scene graph, the coordinate data and the exported
 * files. Each test starts in open, which builds the AtomCoords and boots the viewer into mp, and
 * ends in close, which disposes every internal frame and window. The helpers menu, frame, apply
 * and measure click menu items, find the internal frame a click opened, fill in a preferences
 * editor and click atoms, all on the event thread; waits and assertions run on the test thread.
 */
package ciss.phase_viewer.plugins.viewer;

import static ciss.phase_viewer.TestHome.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.acviewer.ACVData;
import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomSphere;
import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.Cell;
import ciss.phase_viewer.common.CoordsViewerBooter;
import ciss.phase_viewer.mainpanel.Chase;
import ciss.phase_viewer.mainpanel.Desk;
import ciss.phase_viewer.plugins.viewer.measure.MeasurePanel;
import ciss.phase_viewer.plugins.viewer.prefs.prefseditor.AppearanceEditor;
import ciss.phase_viewer.plugins.viewer.prefs.prefseditor.PrefsEditor;
import ciss.phase_viewer.plugins.viewer.view.AtomCoordsTranslationPanel;
import ciss.phase_viewer.plugins.viewer.view.Rotator;
import ciss.phase_viewer.plugins.viewer.view.WSCellRealSpace;
import ciss.phase_viewer.primitiveguis.ValueSlider;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.media.j3d.Group;
import javax.media.j3d.Node;
import javax.media.j3d.Transform3D;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The viewer's plug-ins as a user reaches them through the viewer's menus.
 */
class ViewerPluginsTest {
    static final Object HOME = TestHome.HOME;
    /**
     * Atom 0 to atom 1 runs 1.5 along x and atom 1 to atom 2 runs 1.5 along y, so the distance is
     * 1.5 and the bond angle 90 degrees. Atom 3 leaves that plane, giving a dihedral that is
     * neither 0 nor 180.
     */
    static final double[][] POS = {{1, 1, 1}, {2.5, 1, 1}, {2.5, 2.5, 1}, {3.5, 2.5, 2.5}};
    /**
     * The viewer booted by the latest call to open; a test that calls open again replaces it.
     */
    MainPanel mp;

    @BeforeEach
    void open() throws Exception {
        new Chase(false);
        open(POS);
    }

    /** shows carbon atoms at the given places in a cubic cell of 6 in a new viewer */
    void open(double[][] pos) throws Exception {
        AtomCoords ac = new AtomCoords();
        ac.isCart(true);
        ac.setUnit(2);
        for (double[] p : pos) ac.getAtomList().addAtom(new Atom("C", p));
        ac.setCell(new Cell(new double[] {6, 0, 0}, new double[] {0, 6, 0}, new double[] {0, 0, 6}));
        Vector frames = new Vector();
        frames.add(ac);
        // The viewer is booted on the event thread with a one-frame list, starting at frame 0.
        SwingUtilities.invokeAndWait(() -> mp = new CoordsViewerBooter(new ACVData(null, frames, HOME.toString(), null, null), 0).boot());
        // Gives the 3D scene time to build before the tests read it.
        Thread.sleep(1500);
    }

    @AfterEach
    void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Every internal frame and window is disposed, so the next test's frame lookups see
            // only its own viewer.
            for (JInternalFrame f : Desk.getDesktop().getAllFrames()) f.dispose();
            for (Window w : Window.getWindows()) w.dispose();
        });
    }

    void menu(String menu, String item) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (JMenu m : find(mp.getJMenuBar(), JMenu.class)) {
                // Clicks every item with the given text in every menu with the given name. A
                // missing item clicks nothing, and the test fails only at a later assertion.
                for (int j = 0; m.getText().equals(menu) && j < m.getItemCount(); j++) {
                    if (m.getItem(j).getText().equals(item)) m.getItem(j).doClick();
                }
            }
        });
    }

    <T> T frame(Class<T> type) throws Exception {
        Object[] f = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            // When several frames of the type are open, the last one found wins; if none is found
            // the test fails with the type's name.
            for (JInternalFrame x : Desk.getDesktop().getAllFrames()) if (type.isInstance(x)) f[0] = x;
        });
        assertNotNull(f[0], type.getSimpleName());
        return type.cast(f[0]);
    }

    double measure(String item, int... atoms) throws Exception {
        menu("Measure", item);
        TGAtom tg = mp.getScene().getTGAtom();
        SwingUtilities.invokeAndWait(() -> {
            // After the measure mode is chosen, the atoms are clicked in the given order, and the
            // result is read once all clicks are done.
            for (int a : atoms) tg.atomClicked(tg.getAtomObjects()[a]);
        });
        return tg.getMeasure().getResult();
    }

    /** the angle between the planes of atoms a, b, c and b, c, d, from the normals' cross-product form */
    static double dihedral(double[] a, double[] b, double[] c, double[] d) {
        javax.vecmath.Vector3d ab = new javax.vecmath.Vector3d(b[0] - a[0], b[1] - a[1], b[2] - a[2]);
        javax.vecmath.Vector3d bc = new javax.vecmath.Vector3d(c[0] - b[0], c[1] - b[1], c[2] - b[2]);
        javax.vecmath.Vector3d cd = new javax.vecmath.Vector3d(d[0] - c[0], d[1] - c[1], d[2] - c[2]);
        javax.vecmath.Vector3d n1 = new javax.vecmath.Vector3d(), n2 = new javax.vecmath.Vector3d();
        // Vector3d.angle returns 0 to 180 degrees, so the dihedral's sign is lost. For POS, ab =
        // (1.5,0,0), bc = (0,1.5,0) and cd = (1,0,1.5) give n1 = (0,0,2.25) and n2 =
        // (2.25,0,-1.5), about 123.7 degrees.
        n1.cross(ab, bc);
        n2.cross(bc, cd);
        return Math.toDegrees(n1.angle(n2));
    }

    static int count(Node n, Class type) {
        // Counts n itself when it is of the type, then adds the counts for all children of a
        // Group, so the whole subtree is covered.
        int c = type.isInstance(n) ? 1 : 0;
        if (n instanceof Group) {
            for (java.util.Enumeration e = ((Group) n).getAllChildren(); e.hasMoreElements();) c += count((Node) e.nextElement(), type);
        }
        return c;
    }

    @Test
    void measuresDistanceAngleAndDihedralAndListsThem() throws Exception {
        assertEquals(1.5, measure("distance", 0, 1), 1e-9);
        assertEquals(90.0, measure("bond angle", 0, 1, 2), 1e-9);
        assertEquals(dihedral(POS[0], POS[1], POS[2], POS[3]), measure("dihedral angle", 0, 1, 2, 3), 1e-9);
        menu("Measure", "list of measurements");
        MeasurePanel list = frame(MeasurePanel.class);
        // Three measures were taken, so the list holds three entries; clear must empty the same
        // model.
        assertEquals(3, list.getListModel().size());
        assertTrue(list.getListModel().get(0).toString().startsWith("distance between atoms C2 and C1: 1.5"), list.getListModel().get(0).toString());
        menu("Measure", "clear");
        assertEquals(0, list.getListModel().size());
    }

    @Test
    void atomsInALineOrInAPlaneMeasureTheirStraightAngle() throws Exception {
        // the cosines of these come out a rounding below -1
        open(new double[][] {{0, 0, 0}, {0.5, 0.5, 0}, {1, 1, 1.5}, {1.5, 1.5, 1.5}});
        // Here n1 = (0.75,-0.75,0) and n2 = (-0.75,0.75,0) point in opposite directions, so the
        // expected angle is 180; the looser tolerance allows for that rounding.
        assertEquals(180.0, measure("dihedral angle", 0, 1, 2, 3), 1e-6);
        // Three points on one line. open boots a second viewer, and mp now refers to it.
        open(new double[][] {{0, 0, 0}, {0.5, 0.5, 0.5}, {1, 1, 1}});
        assertEquals(180.0, measure("bond angle", 0, 1, 2), 1e-6);
    }

    @Test
    void appearanceChangesTheOpenViewerAndExportsTheView() throws Exception {
        File jpg = Files.createTempFile("view", ".jpg").toFile();
        menu("Preferences", "appearance");
        AppearanceEditor ed = frame(AppearanceEditor.class);
        SwingUtilities.invokeAndWait(() -> {
            PrefsEditor pe = find(ed.getContentPane(), PrefsEditor.class).get(0);
            ((JComboBox) pe.getField("atom_style")).setSelectedItem("circle");
            pe.getField("background_color").setBackground(new java.awt.Color(0, 0, 255));
            for (JButton b : find(ed.getContentPane(), JButton.class)) if (b.getText().equals("OK")) b.doClick();
        });
        Thread.sleep(1000);
        assertEquals("circle", mp.getJ3DProperties().getProperty("atom_style"));
        // With the circle style, no AtomSphere node is left under the atom group.
        assertEquals(0, count(mp.getScene().getTGAtom(), AtomSphere.class));
        SwingUtilities.invokeLater(() -> { // the file chooser of File > Export view as JPEG waits for its answer
            for (JMenu m : find(mp.getJMenuBar(), JMenu.class)) {
                for (int i = 0; m.getText().equals("File") && i < m.getItemCount(); i++) {
                    if (m.getItem(i).getText().equals("Export view as JPEG...")) m.getItem(i).doClick();
                }
            }
        });
        TestHome.choose(null, jpg);
        BufferedImage img = ImageIO.read(jpg);
        int rgb = img.getRGB(2, 2);
        // Pixel (2,2) is taken as background: a blue byte above 200 and a red byte below 50 match
        // the blue set above.
        assertTrue((rgb & 0xff) > 200 && ((rgb >> 16) & 0xff) < 50, Integer.toHexString(rgb));
        File wrl = Files.createTempFile("view", ".wrl").toFile();
        new ciss.phase_viewer.acviewer.vrml.VRMLExportFileType(mp).exportToFile(wrl, (java.awt.Component[]) null, null, null, null);
        String vrml = Files.readString(wrl.toPath());
        assertTrue(vrml.startsWith("#VRML V2.0 utf8"));
        // Equal brace counts show that every VRML node is closed, and the skyColor matches the
        // blue background.
        assertEquals(vrml.chars().filter(ch -> ch == '{').count(), vrml.chars().filter(ch -> ch == '}').count());
        assertTrue(vrml.contains("IndexedFaceSet") && vrml.contains("skyColor [ 0.0 0.0 1.0 ]"), vrml.substring(0, 300));
        // Exporting must leave the scene attached and live.
        assertTrue(mp.getRootBranch().isLive());
        // numbered frames are joined in the order of their numbers
        File dir = Files.createTempDirectory("frames").toFile(), anim = new File(dir, "anim");
        // Files are written from 12 down, so the write order does not match the numbers. In text
        // order, frame10 to frame12 would also come before frame2.
        for (int n = 12; n > 0; n--) Files.writeString(new File(dir, "frame" + n + ".wrl").toPath(), "#VRML V2.0 utf8\n# frame " + n + "\n");
        new ciss.phase_viewer.acviewer.vrml.VRMLExporter().concatVRMLFiles(dir, anim, 10);
        String joined = Files.readString(anim.toPath());
        for (int n = 1; n < 12; n++) assertTrue(joined.indexOf("# frame " + n + "\n") < joined.indexOf("# frame " + (n + 1) + "\n"), joined);
    }

    @Test
    void rotatesTranslatesAndShowsTheWignerSeitzCell() throws Exception {
        TGAtom tg = mp.getScene().getTGAtom();
        menu("View", "rotator");
        Rotator rot = frame(Rotator.class);
        SwingUtilities.invokeAndWait(() -> rot.rotate(0, 30));
        Transform3D t = new Transform3D();
        tg.getTransform(t);
        // Rotating by 30 must move the atom group's transform away from the identity.
        assertNotEquals(new Transform3D(), t);

        menu("View", "translate atoms");
        ValueSlider a = find(frame(AtomCoordsTranslationPanel.class).getContentPane(), ValueSlider.class).get(0);
        SwingUtilities.invokeAndWait(() -> a.setValue(0.25f));
        // The slider value is a fraction of the cell: 0.25 of 6 moves atom 0 from x 1 to 2.5, and
        // the group's offset records the 0.25.
        assertEquals(1 + 0.25 * 6, mp.getCD().getAtom(0).getDouble()[0], 1e-6);
        assertEquals(0.25, tg.getOffset().x, 1e-6);

        menu("View", "Wigner-Seitz cell");
        // The same menu item toggles the Wigner-Seitz cell: the first click adds one child, and
        // the second removes it, so getChildren then returns null.
        Node[] ws = tg.getChildren(WSCellRealSpace.class);
        assertEquals(12, ((WSCellRealSpace) ws[0]).getNumEdges());  // a cube
        menu("View", "Wigner-Seitz cell");
        assertEquals(null, tg.getChildren(WSCellRealSpace.class));
    }

    void apply(Class type, String key, String value) throws Exception {
        JInternalFrame f = (JInternalFrame) frame(type);
        SwingUtilities.invokeAndWait(() -> {
            PrefsEditor pe = find(f.getContentPane(), PrefsEditor.class).get(0);
            javax.swing.JComponent c = pe.getField(key);
            // The field's type picks the setter: a check box takes the parsed boolean, a combo box
            // the item, and anything else is treated as a text field. OK then applies the editor.
            if (c instanceof javax.swing.JCheckBox) ((javax.swing.JCheckBox) c).setSelected(Boolean.parseBoolean(value));
            else if (c instanceof JComboBox) ((JComboBox) c).setSelectedItem(value);
            else ((javax.swing.JTextField) c).setText(value);
            for (JButton b : find(f.getContentPane(), JButton.class)) if (b.getText().equals("OK")) b.doClick();
        });
    }

    @Test
    void preferencesOfBondsKeysLightsAxesArrowsAndCellTakeEffect() throws Exception {
        TGAtom tg = mp.getScene().getTGAtom();
        menu("Preferences", "hydrogen bonds");
        apply(ciss.phase_viewer.plugins.viewer.prefs.HbondConfigPanel.class, "hbond_type", "dotted");
        assertEquals("dotted", ciss.phase_viewer.settings.PropertiesManager.getGlobalProperties(1).getProperty("hbond_type"));
        menu("Preferences", "keys");
        apply(ciss.phase_viewer.plugins.viewer.prefs.KeyListenerConfig.class, "keylistener_frame_skip", "3");
        menu("Preferences", "lights");
        apply(ciss.phase_viewer.plugins.viewer.prefs.LightEditor.class, "light_ambient", "0.1");
        // Changing the lights must leave the scene live.
        assertTrue(mp.getRootBranch().isLive());
        menu("Preferences", "axes");
        apply(ciss.phase_viewer.plugins.viewer.prefs.AxisConfigPanel.class, "show_axis", "true");
        assertEquals(1, tg.getChildren(ciss.phase_viewer.plugins.viewer.prefs.AxisConfigPanel.Axes.class).length);
        menu("Preferences", "force arrows");
        apply(ciss.phase_viewer.plugins.viewer.prefs.arrow.ArrowProperties.class, "arrow_show", "true");
        assertEquals(1, tg.getChildren(ciss.phase_viewer.plugins.viewer.prefs.arrow.ArrowProperties.Arrows.class).length);
        menu("Preferences", "unit cell");
        ciss.phase_viewer.plugins.viewer.prefs.UnitCellOperations uc = frame(ciss.phase_viewer.plugins.viewer.prefs.UnitCellOperations.class);
        // Repeating the cell twice along a doubles the four atoms to eight and the a edge from 6
        // to 12.
        SwingUtilities.invokeAndWait(() -> uc.repeat(2, 1, 1));
        assertEquals(8, tg.getAtomObjects().length);
        assertEquals(12.0, mp.getCD().getCell()[0][0], 1e-9);
        menu("Preferences", "elements");
        ciss.phase_viewer.plugins.viewer.prefs.prefseditor.ElementInfoEditor ee = frame(ciss.phase_viewer.plugins.viewer.prefs.prefseditor.ElementInfoEditor.class);
        SwingUtilities.invokeAndWait(() -> {
            ciss.phase_viewer.plugins.viewer.prefs.prefseditor.ElementEditor e = find(ee.getContentPane(), ciss.phase_viewer.plugins.viewer.prefs.prefseditor.ElementEditor.class).get(0);
            JComboBox el = e.getElementChooser();
            // The element chooser lists ElementDef items, and the one with symbol C is picked.
            for (int i = 0; i < el.getItemCount(); i++) if ("C".equals(((ciss.phase_viewer.common.ElementDef) el.getItemAt(i)).getSymbol())) el.setSelectedIndex(i);
            find(e, javax.swing.JTextField.class).get(0).setText("0.9");
            for (JButton b : find(ee.getContentPane(), JButton.class)) if (b.getText().equals("OK")) b.doClick();
        });
        // The radius set for C reaches the viewer's data manager as 0.9.
        assertEquals(0.9f, mp.getJ3DDataManager().getRadius("C"), 1e-6);
    }

    @Test
    void buildsASlabInTheOpenViewer() throws Exception {
        menu("Structure", "surface slab");
        ciss.phase_viewer.plugins.viewer.edit.InterfaceInitializer ii = frame(ciss.phase_viewer.plugins.viewer.edit.InterfaceInitializer.class);
        SwingUtilities.invokeAndWait(() -> {
            find(ii.getContentPane(), javax.swing.JTextField.class).get(3).setText("2");  // sx
            ii.showPlane();
            // build must report success for the plane just shown.
            assertTrue(ii.build());
        });
        double[][] c = mp.getCD().getCell();
        // With sx set to 2, the slab holds eight atoms, and its first cell vector is 12 long,
        // twice the cube's edge.
        assertEquals(8, mp.getScene().getTGAtom().getAtomObjects().length);
        assertEquals(12.0, Math.sqrt(c[0][0] * c[0][0] + c[0][1] * c[0][1] + c[0][2] * c[0][2]), 1e-6);
        // The dot product of the first and third cell vectors is zero, so a is perpendicular to c.
        assertEquals(0, c[0][0] * c[2][0] + c[0][1] * c[2][1] + c[0][2] * c[2][2], 1e-6);
    }
}
