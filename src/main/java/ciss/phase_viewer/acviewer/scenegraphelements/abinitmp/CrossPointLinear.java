package ciss.phase_viewer.acviewer.scenegraphelements.abinitmp;

/**
 * The point on the segment p1-p2 where data, taken as linear along the segment, crosses a level.
 */
public class CrossPointLinear {

	/**
	 * @param d1 the value at p1
	 * @param d2 the value at p2
	 * @param lev the level
	 * @param p1 one end
	 * @param p2 the other end
	 * @param c filled with p1 + t (p2 - p1), t = (lev - d1) / (d2 - d1); the middle if d1 == d2.
	 *          Example: d1 = 1, d2 = 3, lev = 2 gives the middle.
	 */
	public static void get(float d1, float d2, float lev, float[] p1, float[] p2, float[] c) {
		float t = (d1 == d2) ? 0.5f : (lev - d1) / (d2 - d1);
		for (int i = 0; i < 3; i++) {
			c[i] = p1[i] + t * (p2[i] - p1[i]);
		}
	}
}
