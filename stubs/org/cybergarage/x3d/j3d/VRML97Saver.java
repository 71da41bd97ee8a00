package org.cybergarage.x3d.j3d;

import com.sun.j3d.utils.geometry.GeometryInfo;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Group;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineStripArray;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

/**
 * Stand-in for CyberX3D's VRML97Saver (that library is not served by any registry reached here):
 * writes the shapes of a Java3D branch group as a VRML97 file, with the transforms applied to the
 * coordinates, triangles as IndexedFaceSet and lines as IndexedLineSet, coloured from the
 * material or colouring attributes. Parts of a live scene that cannot be read are left out.
 * Only the members VRMLExporter calls are here.
 */
public class VRML97Saver {
	private BranchGroup bg;
	private StringBuilder out = new StringBuilder();

	/** @param unused the original's option, not used here */
	public VRML97Saver(boolean unused) {}

	public void setBranchGroup(BranchGroup bg) {this.bg = bg;}

	/** Writes the branch group into the file. */
	public void save(String fileName) throws IOException {
		out.setLength(0);
		out.append("#VRML V2.0 utf8\n");
		if (bg != null) write(bg, new Transform3D());
		try (PrintWriter pw = new PrintWriter(fileName, "UTF-8")) {
			pw.print(out);
		}
	}

	private void write(Node node, Transform3D t) {
		try {
			if (node instanceof TransformGroup) {
				Transform3D local = new Transform3D();
				((TransformGroup) node).getTransform(local);
				Transform3D tt = new Transform3D(t);
				tt.mul(local);
				t = tt;
			}
			if (node instanceof Group) {
				Enumeration e = ((Group) node).getAllChildren();
				while (e.hasMoreElements()) write((Node) e.nextElement(), t);
			} else if (node instanceof Shape3D) {
				Shape3D s = (Shape3D) node;
				for (int i = 0; i < s.numGeometries(); i++) {
					if (s.getGeometry(i) instanceof GeometryArray) shape((GeometryArray) s.getGeometry(i), s.getAppearance(), t);
				}
			}
		} catch (RuntimeException e) {
			// a live node without the read capability: left out
		}
	}

	private void shape(GeometryArray ga, Appearance app, Transform3D t) {
		boolean lines = ga instanceof LineArray || ga instanceof LineStripArray;
		Point3f[] pts;
		int[] idx;
		if (lines) {
			pts = new Point3f[ga.getVertexCount()];
			for (int i = 0; i < pts.length; i++) {
				pts[i] = new Point3f();
				ga.getCoordinate(i, pts[i]);
			}
			idx = lineIndices(ga, pts.length);
		} else {
			GeometryInfo gi = new GeometryInfo(ga);
			gi.convertToIndexedTriangles();
			pts = gi.getCoordinates();
			int[] tri = gi.getCoordinateIndices();
			idx = new int[tri.length / 3 * 4];
			for (int k = 0; k < tri.length / 3; k++) {
				System.arraycopy(tri, 3 * k, idx, 4 * k, 3);
				idx[4 * k + 3] = -1;
			}
		}
		out.append("Shape {\n appearance Appearance { material Material { ");
		Color3f c = color(app);
		out.append(lines ? "emissiveColor " : "diffuseColor ").append(c.x + " " + c.y + " " + c.z).append(" } }\n");
		out.append(lines ? " geometry IndexedLineSet {\n" : " geometry IndexedFaceSet {\n  solid FALSE\n");
		out.append("  coord Coordinate { point [\n");
		for (Point3f p : pts) {
			Point3d q = new Point3d(p);
			t.transform(q);
			out.append("   " + (float) q.x + " " + (float) q.y + " " + (float) q.z + ",\n");
		}
		out.append("  ] }\n  coordIndex [");
		for (int i : idx) out.append(' ').append(i);
		out.append(" ]\n }\n}\n");
	}

	private int[] lineIndices(GeometryArray ga, int n) {
		if (ga instanceof LineArray) {
			int[] idx = new int[n / 2 * 3];
			for (int k = 0; k < n / 2; k++) {
				idx[3 * k] = 2 * k;
				idx[3 * k + 1] = 2 * k + 1;
				idx[3 * k + 2] = -1;
			}
			return idx;
		}
		LineStripArray ls = (LineStripArray) ga;
		int[] counts = new int[ls.getNumStrips()];
		ls.getStripVertexCounts(counts);
		int[] idx = new int[n + counts.length];
		int v = 0, k = 0;
		for (int count : counts) {
			for (int j = 0; j < count; j++) idx[k++] = v++;
			idx[k++] = -1;
		}
		return idx;
	}

	private Color3f color(Appearance app) {
		Color3f c = new Color3f(0.8f, 0.8f, 0.8f);
		try {
			if (app != null && app.getMaterial() != null) {
				Material m = app.getMaterial();
				m.getDiffuseColor(c);
			} else if (app != null && app.getColoringAttributes() != null) {
				ColoringAttributes ca = app.getColoringAttributes();
				ca.getColor(c);
			}
		} catch (RuntimeException e) {
			// not readable in a live scene: grey
		}
		return c;
	}

	/** Clears what was written. */
	public void initialize() {out.setLength(0);}
	/** Clears what was written. */
	public void clear() {out.setLength(0);}
	/** Clears what was written. */
	public void initializeVRML97NodeStack() {out.setLength(0);}
	/** Drops the branch group. */
	public void nullify() {bg = null;}
}
