package ciss.phase_viewer.acviewer.geom;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.apache.log4j.Logger;

/**
 * A plane given by a point on it (the origin) and its normal vector. The normal is expected to
 * have unit length, so that getDistanceFrom gives true distances.
 */
public class Plane {

	@SuppressWarnings("unused")
	private Logger logger = Logger.getLogger(Plane.class.getName());

	/** normal vector of the plane */
	protected Point3f normal = new Point3f(0.0f, 0.0f, 1.0f);
	/** a point on the plane */
	protected Point3f origin = new Point3f(0.0f, 0.0f, 0.0f);

	/** the plane z = 0 */
	public Plane() {
	}

	/**
	 * @param origin a point on the plane
	 * @param normal the normal vector (unit length expected)
	 */
	public Plane(Point3f origin, Point3f normal) {
		setOrigin(origin);
		setNormalVector(normal);
	}

	/** @return the normal vector of the plane */
	public Point3f getNormalVector() {
		return normal;
	}

	/** @param normal the normal vector; a copy is kept */
	public void setNormalVector(Point3f normal) {
		this.normal = new Point3f(normal);
	}

	/** @return the point on the plane */
	public Point3f getOrigin() {
		return origin;
	}

	/** @param origin a point on the plane; a copy is kept */
	public void setOrigin(Point3f origin) {
		this.origin = new Point3f(origin);
	}

	/**
	 * Signed distance of a point: (p - origin) . normal, positive on the side the normal points
	 * to. Example: the plane z = 1 with normal (0,0,1) gives -1 for (5,5,0).
	 */
	public float getDistanceFrom(Point3f p) {
		Point3f n = getNormalVector();
		Vector3f d = new Vector3f(p.x - origin.x, p.y - origin.y, p.z - origin.z);
		return d.dot(new Vector3f(n));
	}
}
