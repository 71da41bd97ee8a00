package ciss.phase_viewer.atomcoord;

import org.apache.log4j.Logger;

/**
 * Values on a regular grid in a cell, such as a charge density or a molecular orbital read from a
 * CUBE file: the number of points along each axis, the step vector of each axis, the origin of the
 * grid, and the values with the third axis running fastest (the CUBE order).
 */
public class VolumetricData {
    private static Logger logger = Logger.getLogger(VolumetricData.class.getName());

    /** marks a grid point that has no value (e.g. a k-point outside the Brillouin zone) */
    public static final float meaninglessValue = Float.MAX_VALUE;

    /** kind of data: a charge density */
    public static final int CHARGE_DENSITY = 0;
    /** kind of data: a molecular orbital */
    public static final int MOLECULAR_ORBITAL = 1;

    /** interpolation between grid points on a logarithmic scale */
    public static final int LOG = 0;
    /** linear interpolation between grid points */
    public static final int LINEAR = 1;

    private float[] data;
    private int[] numDiv;
    private float[][] delta;
    private float[] origin;
    private int mode = CHARGE_DENSITY;
    private int interpolation = LOG;
    private String orbitalIndex;
    private double[] shift = new double[3];
    private float minVal = Float.MAX_VALUE;
    private float maxVal = -Float.MAX_VALUE;

    /**
     * @param data the values, numDiv[0]*numDiv[1]*numDiv[2] of them, the third axis fastest
     * @param numDiv the number of grid points along each axis
     * @param delta the step vector of each axis (rows)
     * @param origin the position of the first grid point
     */
    public VolumetricData(float[] data, int[] numDiv, float[][] delta, float[] origin) {
	this.data = data;
	this.numDiv = numDiv.clone();
	this.delta = delta;
	this.origin = origin.clone();
	for (float v : data) {
	    if (v == meaninglessValue) continue;
	    minVal = Math.min(minVal, v);
	    maxVal = Math.max(maxVal, v);
	}
	if (data.length != numDiv[0] * numDiv[1] * numDiv[2]) {
	    logger.warn(data.length + " values for a grid of " + numDiv[0] + "x" + numDiv[1] + "x" + numDiv[2]);
	}
    }

    /**
     * @return all values, the third axis fastest
     */
    public float[] getData() {
	return data;
    }

    /**
     * @return the value at grid point (i, j, k)
     */
    public float getValue(int i, int j, int k) {
	return data[(i * numDiv[1] + j) * numDiv[2] + k];
    }

    public int[] getNumDiv() {
	return numDiv;
    }

    /**
     * @return the step vectors of the three axes, as rows
     */
    public float[][] getDelta() {
	return delta;
    }

    public float[] getOrigin() {
	return origin;
    }

    /**
     * @return the smallest value, meaningless points left out
     */
    public float getMinVal() {
	return minVal;
    }

    /**
     * @return the largest value, meaningless points left out
     */
    public float getMaxVal() {
	return maxVal;
    }

    /**
     * @return the middle of the smallest and the largest value
     */
    public double getMidVal() {
	return ((double) minVal + maxVal) / 2;
    }

    /**
     * @param mode CHARGE_DENSITY or MOLECULAR_ORBITAL
     */
    public void setMode(int mode) {
	this.mode = mode;
    }

    public int getMode() {
	return mode;
    }

    /**
     * @param scheme LOG or LINEAR
     */
    public void setInterpolationScheme(int scheme) {
	interpolation = scheme;
    }

    public int getInterpolationScheme() {
	return interpolation;
    }

    /**
     * Sets the index of the molecular orbital these data are.
     */
    public void addMolecularOrbitalIndex(Object index) {
	orbitalIndex = String.valueOf(index).trim();
    }

    /**
     * @return the index of the molecular orbital, or null
     */
    public String getMolecularOrbitalIndex() {
	return orbitalIndex;
    }

    /**
     * Sets how far the data are shifted along the cell axes, in fractions of the axes.
     */
    public void setShift(double a, double b, double c) {
	shift = new double[] {a, b, c};
    }

    public double[] getShift() {
	return shift;
    }

    public String toString() {
	if (mode == MOLECULAR_ORBITAL) return "molecular orbital " + orbitalIndex;
	return "charge density";
    }
}
