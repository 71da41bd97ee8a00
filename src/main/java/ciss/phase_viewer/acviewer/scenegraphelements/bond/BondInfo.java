package ciss.phase_viewer.acviewer.scenegraphelements.bond;

/**
 * A bond found by BondCalculator: the two atom indices, the end points (x1,y1,z1,x2,y2,z2) and the
 * squared length and critical distance. Ordered by length.
 */
public class BondInfo implements Comparable {
	private int i, j;
	private double[] ends;
	private double length2 = -1;
	private double critical2;

	public BondInfo(int i, int j, double[] ends) {
		this.i = i;
		this.j = j;
		this.ends = ends;
	}

	public int getI() {return i;}
	public int getJ() {return j;}
	/** @return x1,y1,z1,x2,y2,z2 */
	public double[] getEnds() {return ends;}

	public void setBondLengthSquared(double d2) {length2 = d2;}
	public void setCriticalDistanceSquared(double d2) {critical2 = d2;}
	public double getCriticalDistanceSquared() {return critical2;}

	/** @return the length, from the squared length set or else from the end points */
	public double getBondLength() {
		if (length2 >= 0) return Math.sqrt(length2);
		double d2 = 0;
		for (int k = 0; k < 3; k++) d2 += (ends[k + 3] - ends[k]) * (ends[k + 3] - ends[k]);
		return Math.sqrt(d2);
	}

	public int compareTo(Object o) {
		return Double.compare(getBondLength(), ((BondInfo) o).getBondLength());
	}
}
