/*
 * Builds a ring that always faces the viewer. A closed line strip traces a circle of the given
 * radius in the XY plane and is drawn as a thick yellowish line. Its geometry and appearance are
 * wrapped in an OrientedShape3D that rotates about the origin, and that is added as the only child
 * of this detachable BranchGroup.
 */
package ciss.phase_viewer.acviewer.scenegraphelements.atom;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.LineStripArray;
import javax.media.j3d.OrientedShape3D;
import javax.media.j3d.RestrictedAccessException;
import javax.media.j3d.Shape3D;
import javax.vecmath.Point3f;

class Circle extends BranchGroup{
	private Shape3D circle;
	private float radius = 0.5f;
	/**
	 * Defaults used by the one-argument constructor: 512 segments, 513 vertices (the last repeats
	 * the first to close the loop) and a half-resolution of 256.
	 */
	private int resolution = 512, length = resolution + 1;
	private float resolutionh = (float)resolution*0.5f;

	protected Circle(float rad, int res){
		radius = rad;
		resolution = res;
		// keep the vertex count and angle step in line with the given resolution
		length = resolution + 1;
		resolutionh = (float)resolution*0.5f;
		setCapability(BranchGroup.ALLOW_DETACH);
		setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		circle = createCircle();
		OrientedShape3D oscircle = new OrientedShape3D(circle.getGeometry(), circle.getAppearance(),
							       OrientedShape3D.ROTATE_ABOUT_POINT,
							       new Point3f(0.0f, 0.0f, 0.0f));
		addChild(oscircle);
	}

	/**
	 * The resolution is left at its field default of 512, so this ring has 513 vertices.
	 */
	protected Circle(float rad){
		radius = rad;
		circle = createCircle();
		setCapability(BranchGroup.ALLOW_DETACH);
		setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		OrientedShape3D oscircle = new OrientedShape3D(circle.getGeometry(), circle.getAppearance(),
							       OrientedShape3D.ROTATE_ABOUT_POINT,
							       new Point3f(0.0f, 0.0f, 0.0f));
		addChild(oscircle);
	}

	/**
	 * Returns the Shape3D built by createCircle, not the oriented shape added as a child; the two
	 * share geometry and appearance.
	 */
	public Shape3D getCircle(){
		return circle;
	}

	private Shape3D createCircle(){
		Appearance appearance = new Appearance();
		appearance.setColoringAttributes(new ColoringAttributes(0.9f, 0.9f, 0.5f, ColoringAttributes.NICEST));
		LineAttributes lineAttrib = new LineAttributes();
		lineAttrib.setLineWidth(5.0f);
		appearance.setLineAttributes(lineAttrib);
		LineStripArray lsa = new LineStripArray(length, LineStripArray.COORDINATES, new int[]{length});
		Point3f pt0 = new Point3f(radius, 0f, 0f);
		lsa.setCoordinate(0, pt0);
		Point3f pt = new Point3f();
		// Vertex i sits at angle PI*i/resolutionh, which is 2*PI*i/resolution. With resolution 4
		// the vertices are (r,0), (0,r), (-r,0), (0,-r), and then pt0 again at index 4.
		for (int i=1;i<resolution;i++){
			pt.x = (float)(radius*Math.cos((Math.PI*(float)i)/(resolutionh)));
			pt.y = (float)(radius*Math.sin((Math.PI*(float)i)/(resolutionh)));
			lsa.setCoordinate(i, pt);
		}
		lsa.setCoordinate(resolution, pt0);
		Shape3D circle = new Shape3D(lsa, appearance);
		// If the capability cannot be set, the exception is dropped and the ring is still
		// returned, just without intersect capability.
		try {
			lsa.setCapability(LineStripArray.ALLOW_INTERSECT);
		} catch (RestrictedAccessException rae){}
		return circle;
	}
}
