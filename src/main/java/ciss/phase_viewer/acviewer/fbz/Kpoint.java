package ciss.phase_viewer.acviewer.fbz;

/**
 * A point in k-space, given in units of the reciprocal lattice vectors (k = k1 b1 + k2 b2 + k3
 * b3), with an optional symbol such as "G" or "X".
 */
public class Kpoint {

	/** points closer than this in every coordinate are equal */
	private static final double EPS = 1.0e-5;
	private double[] k = new double[3];
	private String symbol = "";

	/** @param k the coordinates k1, k2, k3 */
	public Kpoint(float[] k) {
		for (int i = 0; i < 3; i++) {
			this.k[i] = k[i];
		}
	}

	/**
	 * @param k the coordinates k1, k2, k3
	 * @param symbol the symbol of the point
	 */
	public Kpoint(double[] k, String symbol) {
		this.k = k.clone();
		setSymbol(symbol);
	}

	/** @return a copy of the coordinates */
	public double[] getDouble() {
		return k.clone();
	}

	/**
	 * @param b the reciprocal lattice vectors b1, b2, b3 (rows)
	 * @return the distance to another point in Cartesian k (|(1,0,0) - (0,0,0)| = |b1|)
	 */
	public double getDistanceFrom(Kpoint other, double[][] b) {
		double s = 0;
		for (int j = 0; j < 3; j++) {
			double d = 0;
			for (int i = 0; i < 3; i++) {
				d += (k[i] - other.k[i]) * b[i][j];
			}
			s += d * d;
		}
		return Math.sqrt(s);
	}

	/** @return the symbol, "" if none */
	public String getSymbol() {
		return symbol;
	}

	/** @param symbol the symbol, null for none */
	public void setSymbol(String symbol) {
		this.symbol = symbol == null ? "" : symbol;
	}

	/** points are equal if their coordinates agree within 1e-5, whatever their symbols */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Kpoint)) {
			return false;
		}
		for (int i = 0; i < 3; i++) {
			if (Math.abs(k[i] - ((Kpoint) o).k[i]) > EPS) {
				return false;
			}
		}
		return true;
	}

	/** one value for all, since points equal within the tolerance must hash alike */
	@Override
	public int hashCode() {
		return 0;
	}

	@Override
	public String toString() {
		return symbol + " (" + k[0] + ", " + k[1] + ", " + k[2] + ")";
	}
}
