package ciss.phase_viewer.common;

/**
 * Operations on vectors of three doubles.
 */
public class VectorOperations {

    /**
     * @return the distance between the points a and b
     */
    public static double calDist(double[] a, double[] b) {
	double d = 0;
	for (int i = 0; i < 3; i++) d += (a[i] - b[i]) * (a[i] - b[i]);
	return Math.sqrt(d);
    }

    /**
     * @return the cross product a x b
     */
    public static double[] crossProduct(double[] a, double[] b) {
	return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    /**
     * @return the unit vector normal to a and b, along a x b (NaN if they are parallel)
     */
    public static double[] getNormalVector(double[] a, double[] b) {
	double[] n = crossProduct(a, b);
	double len = Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
	for (int i = 0; i < 3; i++) n[i] /= len;
	return n;
    }
}
