package ciss.phase_viewer.acviewer.geom;

import java.util.Vector;

import javax.vecmath.Vector3f;

import org.apache.log4j.Logger;

/**
 * Sorts the corners of a flat convex polygon around their centre.
 */
public class Sorter {

	private static Logger logger = Logger.getLogger(Sorter.class.getName());

	/** points closer than this count as one */
	private static final float EPS = 1.0e-6f;

	/**
	 * Sorts coplanar points (float[3]) radially around their centroid, dropping repeated points,
	 * and carries the matching values along. The points are put in clockwise order seen from the
	 * side of the polygon normal whose largest component is positive (for a polygon in the plane
	 * z = c: seen from +z), or anticlockwise if counterClockWise is set.
	 *
	 * @param pos the points, float[3] each
	 * @param val one value per point
	 * @return the sorted points followed by their values (twice the number of distinct points),
	 *         or null if fewer than three distinct points remain or all of them lie on one line
	 */
	public static Vector radiallyClockWise(Vector pos, Vector val, boolean counterClockWise) {
		Vector<float[]> pts = new Vector<float[]>();
		Vector<Object> vals = new Vector<Object>();
		for (int i = 0; i < pos.size(); i++) {
			float[] p = (float[]) pos.get(i);
			boolean dup = false;
			for (float[] q : pts) {
				if (Math.abs(p[0] - q[0]) < EPS && Math.abs(p[1] - q[1]) < EPS && Math.abs(p[2] - q[2]) < EPS) {
					dup = true;
					break;
				}
			}
			if (!dup) {
				pts.add(p);
				vals.add(val.get(i));
			}
		}
		int n = pts.size();
		if (n < 3) {
			return null;
		}
		float[] c = new float[3];
		for (float[] p : pts) {
			for (int k = 0; k < 3; k++) {
				c[k] += p[k] / n;
			}
		}
		// the polygon normal: the largest cross product of two corner directions
		Vector3f e1 = null;
		Vector3f normal = new Vector3f();
		for (int i = 0; i < n; i++) {
			Vector3f a = new Vector3f(pts.get(i)[0] - c[0], pts.get(i)[1] - c[1], pts.get(i)[2] - c[2]);
			for (int j = i + 1; j < n; j++) {
				Vector3f b = new Vector3f(pts.get(j)[0] - c[0], pts.get(j)[1] - c[1], pts.get(j)[2] - c[2]);
				Vector3f cr = new Vector3f();
				cr.cross(a, b);
				if (cr.length() > normal.length()) {
					normal = cr;
					e1 = a;
				}
			}
		}
		if (e1 == null || normal.length() < EPS * EPS) {
			logger.debug("points on one line");
			return null;
		}
		normal.normalize();
		float ax = Math.abs(normal.x), ay = Math.abs(normal.y), az = Math.abs(normal.z);
		float dominant = (ax >= ay && ax >= az) ? normal.x : (ay >= az ? normal.y : normal.z);
		if (dominant < 0) {
			normal.negate();
		}
		e1.normalize();
		Vector3f e2 = new Vector3f();
		e2.cross(normal, e1);
		// the angle runs anticlockwise about the normal; clockwise order sorts it downwards
		double[] angle = new double[n];
		Integer[] order = new Integer[n];
		for (int i = 0; i < n; i++) {
			Vector3f d = new Vector3f(pts.get(i)[0] - c[0], pts.get(i)[1] - c[1], pts.get(i)[2] - c[2]);
			angle[i] = Math.atan2(d.dot(e2), d.dot(e1));
			order[i] = i;
		}
		final int sign = counterClockWise ? 1 : -1;
		java.util.Arrays.sort(order, (x, y) -> Double.compare(sign * angle[x], sign * angle[y]));
		Vector ret = new Vector();
		for (int i = 0; i < n; i++) {
			ret.add(pts.get(order[i]));
		}
		for (int i = 0; i < n; i++) {
			ret.add(vals.get(order[i]));
		}
		return ret;
	}
}
