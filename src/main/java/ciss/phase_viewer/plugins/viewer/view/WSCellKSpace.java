package ciss.phase_viewer.plugins.viewer.view;

import ciss.phase_viewer.acviewer.BaseJ3DPanel;
import ciss.phase_viewer.acviewer.ChaseTransformGroup;
import ciss.phase_viewer.acviewer.fbz.FBZ;
import ciss.phase_viewer.acviewer.fbz.FBZData;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;

import org.apache.log4j.Logger;

/**
 * The Wigner-Seitz cell of the reciprocal lattice, i.e. the edges of the first Brillouin zone, in
 * the Brillouin-zone viewer. Making one shows the cell, or takes it away if it is shown.
 */
public class WSCellKSpace extends BranchGroup {

	private Logger logger = Logger.getLogger(WSCellKSpace.class.getName());

	/** @param parent the Brillouin-zone viewer; other panels get nothing */
	public WSCellKSpace(BaseJ3DPanel parent) {
		if (!(parent instanceof FBZ)) {
			return;
		}
		setCapability(ALLOW_DETACH);
		ChaseTransformGroup root = (ChaseTransformGroup) parent.getRootTransform();
		Node[] shown = root.getChildren(WSCellKSpace.class);
		if (shown != null) {
			for (Node n : shown) {
				((WSCellKSpace) n).detach();
			}
			logger.debug("Wigner-Seitz cell hidden");
			return;
		}
		FBZData data = ((FBZ) parent).getFBZ();
		double[][] v = data.getVertices();
		int[][] e = data.getEdges();
		LineArray lines = new LineArray(2 * e.length, LineArray.COORDINATES);
		for (int i = 0; i < e.length; i++) {
			for (int k = 0; k < 2; k++) {
				double[] p = v[e[i][k]];
				lines.setCoordinate(2 * i + k, new Point3f((float) p[0], (float) p[1], (float) p[2]));
			}
		}
		Appearance app = new Appearance();
		app.setColoringAttributes(new ColoringAttributes(new Color3f(1, 1, 1), ColoringAttributes.SHADE_FLAT));
		app.setLineAttributes(new LineAttributes(2, LineAttributes.PATTERN_SOLID, true));
		addChild(new Shape3D(lines, app));
		root.addChild(this);
	}
}
