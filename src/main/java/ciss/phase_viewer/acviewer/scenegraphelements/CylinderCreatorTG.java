package ciss.phase_viewer.acviewer.scenegraphelements;

import com.sun.j3d.utils.geometry.Cylinder;
import com.sun.j3d.utils.geometry.Primitive;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Group;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Material;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A stick between two points: a cylinder (CYLINDER) or a line (WIRE; solid, dashed or dotted).
 * recreate moves it to new end points while it is live.
 */
public class CylinderCreatorTG extends TransformGroup {
	public static int CYLINDER = 0;
	public static int WIRE = 1;

	private Point3d a, b;
	private double radius;
	private Color3f color;
	private int numNodes;
	private int mode;
	private int linePattern;
	private BranchGroup content;

	/**
	 * @param radius the radius of the cylinder, or the width (pixels, 2 at the least) of the line of
	 * a WIRE
	 * @param linePattern 0 solid, 1 dashed, 2 dotted (WIRE only)
	 */
	public CylinderCreatorTG(Point3d a, Point3d b, double radius, Color3f color, int numNodes, int mode, int linePattern) {
		setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		setCapability(Group.ALLOW_CHILDREN_WRITE);
		setCapability(Group.ALLOW_CHILDREN_EXTEND);
		this.radius = radius;
		this.color = color;
		this.numNodes = numNodes;
		this.mode = mode;
		this.linePattern = linePattern;
		recreate(a, b, true);
	}

	public void setMode(int mode) {this.mode = mode;}
	public void setRadius(double radius) {this.radius = radius;}
	public void setColor(Color3f color) {this.color = color;}

	/**
	 * Moves the stick to new end points; with force (or when it was never built) its shape is made
	 * anew from the mode, radius and colour.
	 */
	public void recreate(Point3d p1, Point3d p2, boolean force) {
		a = new Point3d(p1);
		b = new Point3d(p2);
		Vector3d d = new Vector3d();
		d.sub(b, a);
		double len = d.length();
		Transform3D t = new Transform3D();
		if (mode == CYLINDER && len > 0) {
			// the cylinder lies along y around the origin: turn y onto d and move it to the middle
			Vector3d y = new Vector3d(0, 1, 0);
			Vector3d axis = new Vector3d();
			axis.cross(y, d);
			double angle = y.angle(d);
			if (axis.length() < 1e-12) axis.set(1, 0, 0);
			t.setRotation(new AxisAngle4d(axis, angle));
			Point3d mid = new Point3d();
			mid.interpolate(a, b, 0.5);
			t.setTranslation(new Vector3d(mid));
			t.setScale(new Vector3d(1, len, 1));
		}
		setTransform(t);
		if (force || content == null) {
			if (content != null) content.detach();
			content = new BranchGroup();
			content.setCapability(BranchGroup.ALLOW_DETACH);
			content.addChild(mode == CYLINDER ? makeCylinder() : makeWire());
			addChild(content);
		} else if (mode == WIRE) {
			Shape3D s = (Shape3D) content.getChild(0);
			((LineArray) s.getGeometry()).setCoordinates(0, new Point3d[] {a, b});
		}
	}

	private Cylinder makeCylinder() {
		Appearance app = new Appearance();
		Material m = new Material();
		m.setDiffuseColor(color);
		m.setShininess(60f);
		app.setMaterial(m);
		// height 1, scaled to the length by the transform
		return new Cylinder((float) radius, 1.0f, Primitive.GENERATE_NORMALS, Math.max(3, numNodes), 1, app);
	}

	private Shape3D makeWire() {
		LineArray la = new LineArray(2, LineArray.COORDINATES);
		la.setCapability(LineArray.ALLOW_COORDINATE_WRITE);
		la.setCoordinates(0, new Point3d[] {a, b});
		Appearance app = new Appearance();
		app.setColoringAttributes(new ColoringAttributes(color, ColoringAttributes.FASTEST));
		int[] patterns = {LineAttributes.PATTERN_SOLID, LineAttributes.PATTERN_DASH, LineAttributes.PATTERN_DOT};
		app.setLineAttributes(new LineAttributes(Math.max(2.0f, (float) radius), patterns[Math.max(0, Math.min(2, linePattern))], true));
		Shape3D s = new Shape3D(la, app);
		s.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
		return s;
	}
}
