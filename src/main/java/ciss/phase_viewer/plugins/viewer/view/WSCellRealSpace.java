package ciss.phase_viewer.plugins.viewer.view;

import ciss.phase_viewer.acviewer.ConfigDataManager;
import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.acviewer.fbz.FBZData;
import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

import org.apache.log4j.Logger;

/**
 * The Wigner-Seitz cell of the real-space lattice of the frame shown, drawn around the origin of
 * the coordinates (the region nearer to it than to any other lattice point). Making one shows the
 * cell, or takes it away if it is shown.
 */
public class WSCellRealSpace extends BranchGroup {

    private Logger logger = Logger.getLogger(WSCellRealSpace.class.getName());

    private int numEdges;

    public WSCellRealSpace(MainPanel parent) {
        setCapability(ALLOW_DETACH);
        TGAtom root = (TGAtom) parent.getRootTransform();
        Node[] shown = root.getChildren(WSCellRealSpace.class);
        if (shown != null) {
            for (Node n : shown) ((WSCellRealSpace) n).detach();
            logger.debug("Wigner-Seitz cell hidden");
            return;
        }
        ConfigDataManager cd = parent.getCD();
        double[][] cell = cd.getCell();
        if (cell == null) {
            logger.error("no cell");
            return;
        }
        // the zone of a lattice given as rows is its Wigner-Seitz cell, whatever space it is in
        FBZData ws = new FBZData();
        ws.reciprocalLattice = cell;
        double[][] v = ws.getVertices();
        int[][] e = ws.getEdges();
        double[] jusin = cd.getJusin();
        double lenmax = cd.getLenMax();
        numEdges = e.length;
        LineArray lines = new LineArray(Math.max(2 * e.length, 2), LineArray.COORDINATES);
        for (int i = 0; i < e.length; i++) {
            for (int k = 0; k < 2; k++) {
                double[] p = v[e[i][k]];
                lines.setCoordinate(2 * i + k, new Point3d((p[0] - jusin[0]) / lenmax, (p[1] - jusin[1]) / lenmax,
                        (p[2] - jusin[2]) / lenmax));
            }
        }
        Appearance app = new Appearance();
        app.setColoringAttributes(new ColoringAttributes(new Color3f(0.3f, 0.8f, 1f), ColoringAttributes.SHADE_FLAT));
        app.setLineAttributes(new LineAttributes(2, LineAttributes.PATTERN_SOLID, true));
        addChild(new Shape3D(lines, app));
        root.addChild(this);
        logger.info("Wigner-Seitz cell: " + v.length + " corners, " + e.length + " edges");
    }

    /** @return the number of edges drawn */
    public int getNumEdges() {return numEdges;}
}
