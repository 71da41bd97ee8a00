/*
 * Checks numeric rules of the slab builder and of GuidePlane, and the output of the PDF and SVG
 * exporters. cubic() makes a new one-atom cubic AtomicConfiguration for each call, and
 * generateSurface changes that object in place, so no test sees another's slab. The export test
 * needs a gs executable on the PATH.
 */
package ciss.phase_viewer.plugins.viewer.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.Cell;
import ciss.phase_viewer.common.Drawable;
import ciss.phase_viewer.graph.export.PDFExportFileType;
import ciss.phase_viewer.graph.export.SVGExportFileType;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.nio.file.Files;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.JLabel;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

/**
 * Rules of the slab builder (plane normal, slab geometry) and of the PDF and SVG export.
 */
class SlabAndExportRulesTest {
    /**
     * Reading TestHome.HOME here initializes TestHome when this class is first used.
     */
    static final Object HOME = TestHome.HOME;

    /** simple cubic, a = 3 angstrom, one atom */
    static AtomicConfiguration cubic() {
        AtomCoords ac = new AtomCoords();
        ac.isCart(true);
        ac.setUnit(2);
        ac.getAtomList().addAtom(new Atom("Si", new double[] {0.3, 0.6, 0.9}));
        ac.setCell(new Cell(new double[] {3, 0, 0}, new double[] {0, 3, 0}, new double[] {0, 0, 3}));
        return AtomicConfiguration.getAtomicConfiguration(ac);
    }

    @Test
    void planeNormalFollowsTheInterceptsOfTheMillerIndices() {
        Point3f n = AtomicConfiguration.getNormalVector(cubic(), new int[] {2, 1, 0});
        // the (210) plane cuts a at 1/2 and b at 1: its normal is along (2,1,0)
        assertEquals(0, Math.abs(n.x) * 1 - Math.abs(n.y) * 2, 1e-6);
        assertEquals(0, n.z, 1e-6);
    }

    @Test
    void slabHasCPerpendicularToTheSurfaceTheBulkVolumePerAtomAndTheVacuum() {
        AtomicConfiguration bulk = cubic();
        // generateSurface changes bulk itself, and its lattice vectors are read back from the same
        // object.
        bulk.generateSurface(1, 1, 0, 2, 1, 1, 10.0, 0.0, 0.0, true);
        double[][] v = bulk.getLatVec();
        Vector3d a = new Vector3d(v[0]), b = new Vector3d(v[1]), c = new Vector3d(v[2]), ab = new Vector3d();
        // c must be perpendicular to both in-plane vectors.
        assertEquals(0, a.dot(c), 1e-6);
        assertEquals(0, b.dot(c), 1e-6);
        ab.cross(a, b);
        double nat = bulk.getAtomCoordsObj().getNumAt();
        // The cell volume |a×b|·|c|, less the 10.0 of vacuum along c and divided by the atom
        // count, must give back the bulk 3^3 = 27 per atom.
        assertEquals(27.0, ab.length() * (c.length() - 10.0) / nat, 1e-6);
        // The expected area is 18√2 ≈ 25.46: twice the 3√2 by 3 rectangle that a (110) plane cuts
        // from the cubic cell.
        assertEquals(2 * 3 * 3 * Math.sqrt(2), ab.length(), 1e-6);
    }

    @Test
    void guidePlaneAxesAndNormalFollowItsTransform() {
        GuidePlane plane = new GuidePlane(new TransformGroup(), 0.5f, 0.5f);
        // (0.48, 0.6, 0.64) has length 1, since 0.2304 + 0.36 + 0.4096 = 1.
        Vector3f n = new Vector3f(0.48f, 0.6f, 0.64f);
        plane.setNormalVector(new Point3f(n));
        plane.updateGuidePlane();
        plane.updateGuidePlane();
        // set twice as once: both axes lie in the plane
        assertEquals(0, new Vector3f(plane.getAxis1()).dot(n), 1e-6);
        assertEquals(0, new Vector3f(plane.getAxis2()).dot(n), 1e-6);
        // a quarter turn of the plane placed away from 0: the next update keeps the turned plane
        plane.setOrigin(new Point3f(1, 2, 3));
        Transform3D rot = new Transform3D();
        rot.rotX(Math.PI / 2);
        plane.setTransformRot(rot);
        Transform3D t = new Transform3D();
        plane.getTransform().getTransform(t);
        Vector3f turned = new Vector3f(0, 0, 1);
        // Transforming a Vector3f uses only the rotation and scale of t, so the origin (1,2,3)
        // does not enter; turned is where the plane's transform sends (0,0,1).
        t.transform(turned);
        plane.updateGuidePlane();
        Vector3f after = new Vector3f(plane.getNormalVector());
        after.sub(turned);
        // The normal after the update must equal that turned axis.
        assertEquals(0, after.length(), 1e-6);
    }

    @Test
    void pdfAndSvgHoldTheDrawing() throws Exception {
        JLabel label = new JLabel("view");
        label.setSize(120, 80);
        // The second argument is not used; the drawing is one red 40 by 30 rectangle.
        Drawable d = (g, r) -> {
            g.setColor(Color.RED);
            g.fillRect(10, 10, 40, 30);
        };
        File pdf = Files.createTempFile("view", ".pdf").toFile(), svg = Files.createTempFile("view", ".svg").toFile();
        new PDFExportFileType(d).exportToFile(pdf, new Component[] {label}, null, null, "test");
        new SVGExportFileType(d).exportToFile(svg, new Component[] {label}, null, null, "test");
        // ISO-8859-1 maps every byte to one char, so the binary parts of the PDF are read without
        // decoding errors.
        assertTrue(Files.readString(pdf.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        // Ghostscript's nullpage device interprets the whole file without writing any output; exit
        // status 0 means it read the PDF without error.
        Process gs = new ProcessBuilder("gs", "-q", "-dNOPAUSE", "-dBATCH", "-sDEVICE=nullpage", pdf.getPath()).start();
        assertEquals(0, gs.waitFor());
        org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(svg);
        // The SVG width comes from the label's width of 120.
        assertEquals("120px", doc.getDocumentElement().getAttribute("width"));
        // Color.RED is written as #ff0000; on failure the whole SVG text is the message.
        assertTrue(Files.readString(svg.toPath()).contains("fill=\"#ff0000\""), Files.readString(svg.toPath()));
    }
}
