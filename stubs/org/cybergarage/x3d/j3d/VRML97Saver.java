/*
 * Walks a Java3D branch group depth-first from save: writeNode dispatches on the node type to
 * writeShape, writeTransform, writeAppearance and writeGeometry. Every line is written through
 * line, which indents by the depth of nodeStack, so each open and each children bracket must be
 * popped before its closing line. The writer and the graph are held in fields between calls, so
 * setBranchGroup must be called before save.
 */
package org.cybergarage.x3d.j3d;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.GeometryStripArray;
import javax.media.j3d.Group;
import javax.media.j3d.IndexedGeometryArray;
import javax.media.j3d.IndexedGeometryStripArray;
import javax.media.j3d.IndexedLineArray;
import javax.media.j3d.IndexedLineStripArray;
import javax.media.j3d.IndexedPointArray;
import javax.media.j3d.IndexedQuadArray;
import javax.media.j3d.IndexedTriangleArray;
import javax.media.j3d.IndexedTriangleFanArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineStripArray;
import javax.media.j3d.Locale;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.PointArray;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.TriangleArray;
import javax.media.j3d.TriangleFanArray;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * STAND-IN for CyberX3D's VRML97Saver (not served by any registry reached here), written for this
 * project from what VRMLExporter calls. It writes a Java3D branch group as a VRML97 file: transform
 * groups as Transform nodes, shapes with their material, colour and transparency (per-vertex
 * colours as a Color node), triangle, quad, strip and fan geometry as IndexedFaceSet, lines as
 * IndexedLineSet, points as PointSet, plus the background colour and directional lights.
 * Textures, behaviours and other nodes are left out. A live branch group is taken off its locale
 * while it is written (so no read capability is needed) and put back afterwards.
 */
public class VRML97Saver {

	private final boolean verbose;
	private BranchGroup bg;
	private PrintWriter out;
	/** the VRML nodes open while writing, for the indent */
	private Vector nodeStack = new Vector();

	/**
	 * @param verbose whether each Java3D node is named in a comment of the output
	 */
	public VRML97Saver(boolean verbose) {
		this.verbose = verbose;
	}

	/** Sets the branch group to write. */
	public void setBranchGroup(BranchGroup bg) {
		this.bg = bg;
	}

	/**
	 * Writes the branch group into the file.
	 *
	 * @throws IOException if the file cannot be written
	 */
	public void save(String fileName) throws IOException {
		Locale locale = bg.isLive() ? bg.getLocale() : null;
		if (locale != null) locale.removeBranchGraph(bg);
		try {
			out = new PrintWriter(new FileWriter(fileName));
			out.println("#VRML V2.0 utf8");
			writeNode(bg);
			out.close();
			if (out.checkError()) throw new IOException("failed to write " + fileName);
		} finally {
			if (locale != null) locale.addBranchGraph(bg);
		}
	}

	/** Drops the output of the last save. */
	public void initialize() {
		out = null;
	}

	/** Forgets the branch group. */
	public void clear() {
		bg = null;
	}

	/** Empties the stack of open VRML nodes. */
	public void initializeVRML97NodeStack() {
		nodeStack.clear();
	}

	/** Releases everything held. */
	public void nullify() {
		initialize();
		clear();
		initializeVRML97NodeStack();
	}

	private void open(String header) {
		line(header + " {");
		nodeStack.add(header);
	}

	private void close() {
		nodeStack.remove(nodeStack.size() - 1);
		line("}");
	}

	private void line(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < nodeStack.size(); i++) b.append("  ");
		out.println(b.append(s));
	}

	private void writeNode(Node node) {
		if (verbose) line("# " + node.getClass().getName());
		if (node instanceof Shape3D) {
			writeShape((Shape3D) node);
		} else if (node instanceof Group) {
			Group g = (Group) node;
			open(node instanceof TransformGroup ? "Transform" : "Group");
			if (node instanceof TransformGroup) writeTransform((TransformGroup) node);
			line("children [");
			nodeStack.add("[");
			if (node instanceof Switch) {
				Switch sw = (Switch) node;
				for (int i = 0; i < sw.numChildren(); i++)
					if (sw.getWhichChild() == Switch.CHILD_ALL || sw.getWhichChild() == i) writeNode(sw.getChild(i));
			} else {
				for (Enumeration e = g.getAllChildren(); e.hasMoreElements();) writeNode((Node) e.nextElement());
			}
			nodeStack.remove(nodeStack.size() - 1);
			line("]");
			close();
		} else if (node instanceof Background) {
			Color3f c = new Color3f();
			((Background) node).getColor(c);
			line("Background { skyColor [ " + c.x + " " + c.y + " " + c.z + " ] }");
		} else if (node instanceof DirectionalLight) {
			DirectionalLight l = (DirectionalLight) node;
			Color3f c = new Color3f();
			Vector3f d = new Vector3f();
			l.getColor(c);
			l.getDirection(d);
			line("DirectionalLight { color " + c.x + " " + c.y + " " + c.z + " direction " + d.x + " " + d.y + " " + d.z
					+ " on " + (l.getEnable() ? "TRUE" : "FALSE") + " }");
		}
	}

	private void writeTransform(TransformGroup tg) {
		Transform3D t = new Transform3D();
		tg.getTransform(t);
		Vector3d trans = new Vector3d();
		Vector3d scale = new Vector3d();
		Matrix3d rot = new Matrix3d();
		t.get(trans);
		t.getScale(scale);
		t.getRotationScale(rot);
		rot.m00 /= scale.x; rot.m10 /= scale.x; rot.m20 /= scale.x;
		rot.m01 /= scale.y; rot.m11 /= scale.y; rot.m21 /= scale.y;
		rot.m02 /= scale.z; rot.m12 /= scale.z; rot.m22 /= scale.z;
		AxisAngle4d aa = new AxisAngle4d();
		aa.set(rot);
		line("translation " + trans.x + " " + trans.y + " " + trans.z);
		line("rotation " + aa.x + " " + aa.y + " " + aa.z + " " + aa.angle);
		line("scale " + scale.x + " " + scale.y + " " + scale.z);
	}

	private void writeShape(Shape3D shape) {
		for (Enumeration e = shape.getAllGeometries(); e.hasMoreElements();) {
			Object geom = e.nextElement();
			if (!(geom instanceof GeometryArray)) continue;
			open("Shape");
			writeAppearance(shape.getAppearance());
			writeGeometry((GeometryArray) geom);
			close();
		}
	}

	private void writeAppearance(Appearance app) {
		if (app == null) return;
		Color3f diffuse = new Color3f(0.8f, 0.8f, 0.8f), emissive = new Color3f(), specular = new Color3f();
		float shininess = 0.2f, transparency = 0f;
		Material m = app.getMaterial();
		if (m != null) {
			m.getDiffuseColor(diffuse);
			m.getEmissiveColor(emissive);
			m.getSpecularColor(specular);
			shininess = Math.min(1f, m.getShininess() / 128f);
		} else if (app.getColoringAttributes() != null) {
			ColoringAttributes ca = app.getColoringAttributes();
			ca.getColor(emissive);
			diffuse.set(emissive);
		}
		TransparencyAttributes ta = app.getTransparencyAttributes();
		if (ta != null && ta.getTransparencyMode() != TransparencyAttributes.NONE) transparency = ta.getTransparency();
		open("appearance Appearance");
		open("material Material");
		line("diffuseColor " + diffuse.x + " " + diffuse.y + " " + diffuse.z);
		line("emissiveColor " + emissive.x + " " + emissive.y + " " + emissive.z);
		line("specularColor " + specular.x + " " + specular.y + " " + specular.z);
		line("shininess " + shininess);
		line("transparency " + transparency);
		close();
		close();
	}

	private void writeGeometry(GeometryArray ga) {
		int n = ga.getValidVertexCount();
		int first = ga.getInitialVertexIndex();
		float[] xyz = new float[3 * n];
		if ((ga.getVertexFormat() & GeometryArray.BY_REFERENCE) == 0) {
			float[] all = new float[3 * (first + n)];
			ga.getCoordinates(0, all);
			System.arraycopy(all, 3 * first, xyz, 0, 3 * n);
		} else if (ga.getCoordRefFloat() != null) {
			System.arraycopy(ga.getCoordRefFloat(), 3 * first, xyz, 0, 3 * n);
		} else if (ga.getCoordRefDouble() != null) {
			double[] d = ga.getCoordRefDouble();
			for (int i = 0; i < 3 * n; i++) xyz[i] = (float) d[3 * first + i];
		} else {
			return;
		}
		// the vertex order of the primitives, as indices into xyz
		int[] seq;
		if (ga instanceof IndexedGeometryArray) {
			IndexedGeometryArray iga = (IndexedGeometryArray) ga;
			int[] all = new int[iga.getIndexCount()];
			iga.getCoordinateIndices(0, all);
			seq = new int[iga.getValidIndexCount()];
			System.arraycopy(all, iga.getInitialIndexIndex(), seq, 0, seq.length);
			for (int i = 0; i < seq.length; i++) seq[i] -= first;
		} else {
			seq = new int[n];
			for (int i = 0; i < n; i++) seq[i] = i;
		}
		int[] strips = null;
		if (ga instanceof GeometryStripArray) {
			strips = new int[((GeometryStripArray) ga).getNumStrips()];
			((GeometryStripArray) ga).getStripVertexCounts(strips);
		} else if (ga instanceof IndexedGeometryStripArray) {
			strips = new int[((IndexedGeometryStripArray) ga).getNumStrips()];
			((IndexedGeometryStripArray) ga).getStripIndexCounts(strips);
		}
		StringBuilder idx = new StringBuilder();
		String kind;
		if (ga instanceof PointArray || ga instanceof IndexedPointArray) {
			kind = "PointSet";
		} else if (ga instanceof LineArray || ga instanceof IndexedLineArray) {
			kind = "IndexedLineSet";
			for (int i = 0; i + 1 < seq.length; i += 2) idx.append(seq[i] + " " + seq[i + 1] + " -1 ");
		} else if (ga instanceof LineStripArray || ga instanceof IndexedLineStripArray) {
			kind = "IndexedLineSet";
			for (int s = 0, k = 0; s < strips.length; k += strips[s++]) {
				for (int i = 0; i < strips[s]; i++) idx.append(seq[k + i] + " ");
				idx.append("-1 ");
			}
		} else if (ga instanceof TriangleArray || ga instanceof IndexedTriangleArray) {
			kind = "IndexedFaceSet";
			for (int i = 0; i + 2 < seq.length; i += 3) idx.append(seq[i] + " " + seq[i + 1] + " " + seq[i + 2] + " -1 ");
		} else if (ga instanceof QuadArray || ga instanceof IndexedQuadArray) {
			kind = "IndexedFaceSet";
			for (int i = 0; i + 3 < seq.length; i += 4)
				idx.append(seq[i] + " " + seq[i + 1] + " " + seq[i + 2] + " " + seq[i + 3] + " -1 ");
		} else if (strips != null) {
			kind = "IndexedFaceSet";
			boolean fan = ga instanceof TriangleFanArray || ga instanceof IndexedTriangleFanArray;
			for (int s = 0, k = 0; s < strips.length; k += strips[s++]) {
				for (int i = 0; i + 2 < strips[s]; i++) {
					if (fan) idx.append(seq[k] + " " + seq[k + i + 1] + " " + seq[k + i + 2] + " -1 ");
					else if (i % 2 == 0) idx.append(seq[k + i] + " " + seq[k + i + 1] + " " + seq[k + i + 2] + " -1 ");
					else idx.append(seq[k + i + 1] + " " + seq[k + i] + " " + seq[k + i + 2] + " -1 ");
				}
			}
		} else {
			return;
		}
		open("geometry " + kind);
		if (kind.equals("IndexedFaceSet")) line("solid FALSE");
		StringBuilder pts = new StringBuilder();
		for (int i = 0; i < n; i++) pts.append(xyz[3 * i] + " " + xyz[3 * i + 1] + " " + xyz[3 * i + 2] + ", ");
		line("coord Coordinate { point [ " + pts + "] }");
		if ((ga.getVertexFormat() & GeometryArray.COLOR_3) != 0 && (ga.getVertexFormat() & GeometryArray.BY_REFERENCE) == 0) {
			// per-vertex colours (e.g. a contour plane's); VRML puts them in place of the diffuse colour
			int w = (ga.getVertexFormat() & GeometryArray.COLOR_4) == GeometryArray.COLOR_4 ? 4 : 3;
			float[] all = new float[w * (first + n)];
			ga.getColors(0, all);
			StringBuilder cols = new StringBuilder();
			for (int i = first; i < first + n; i++) cols.append(all[w * i] + " " + all[w * i + 1] + " " + all[w * i + 2] + ", ");
			line("color Color { color [ " + cols + "] }");
		}
		if (idx.length() > 0) line("coordIndex [ " + idx + "]");
		close();
	}
}
