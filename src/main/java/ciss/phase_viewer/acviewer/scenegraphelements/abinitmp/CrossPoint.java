package ciss.phase_viewer.acviewer.scenegraphelements.abinitmp;

/**
 * The point on the segment p1-p2 where data crosses a level, the data taken as exponential
 * along the segment (linear in its logarithm), as charge densities fall off from the atoms.
 */
public class CrossPoint {

	/**
	 * @param d1 the value at p1
	 * @param d2 the value at p2
	 * @param lev the level
	 * @param p1 one end
	 * @param p2 the other end
	 * @param c filled with p1 + t (p2 - p1), t = log(lev / d1) / log(d2 / d1). Example: d1 = 1,
	 *          d2 = 100, lev = 10 gives the middle. Where a value is not positive the logarithm does
	 *          not exist, and the linear crossing of CrossPointLinear is taken.
	 */
	public static void get(float d1, float d2, float lev, float[] p1, float[] p2, float[] c) {
		if (d1 <= 0 || d2 <= 0 || lev <= 0 || d1 == d2) {
			CrossPointLinear.get(d1, d2, lev, p1, p2, c);
			return;
		}
		float t = (float) (Math.log(lev / d1) / Math.log(d2 / d1));
		for (int i = 0; i < 3; i++) {
			c[i] = p1[i] + t * (p2[i] - p1[i]);
		}
	}
}
