package ciss.phase_viewer.atomcoord;

import ciss.phase_viewer.common.PhaseUtils;
import ciss.phase_viewer.inputinterface.InputInterface;

/**
 * A unit cell in one of two schemes: 0, the vectors a, b and c; 1, the lengths a, b, c and the
 * angles alpha, beta, gamma in degrees.
 */
public class Cell {
    public static final int VECTORS = 0;
    public static final int PARAMETERS = 1;
    private int scheme;
    private double[][] cell;

    public Cell(double[] a, double[] b, double[] c) {
	scheme = VECTORS;
	cell = new double[][] {a.clone(), b.clone(), c.clone()};
    }

    /**
     * The vectors a, b and c given as numbers in strings.
     * @throws NumberFormatException if one is not a number
     */
    public Cell(String[] a, String[] b, String[] c) {
	this(parse(a), parse(b), parse(c));
    }

    public Cell(double a, double b, double c, double alpha, double beta, double gamma) {
	scheme = PARAMETERS;
	cell = new double[][] {{a, b, c}, {alpha, beta, gamma}};
    }

    private static double[] parse(String[] s) {
	return new double[] {Double.parseDouble(s[0].trim()), Double.parseDouble(s[1].trim()), Double.parseDouble(s[2].trim())};
    }

    /**
     * @return the cell of the input's "structure.unit_cell" as vectors, or null if it can't be read
     */
    public static Cell createFrom(InputInterface inputInterface) {
	return PhaseUtils.getCellFrom(inputInterface);
    }

    /**
     * @return VECTORS or PARAMETERS
     */
    public int getCellScheme() {
	return scheme;
    }

    /**
     * @return the three vectors, or the lengths and the angles
     */
    public double[][] getDouble() {
	return cell;
    }

    /**
     * @return the values as strings: three rows of vectors, or the lengths and the angles
     */
    public String[][] getCell() {
	String[][] s = new String[cell.length][3];
	for (int i = 0; i < cell.length; i++) {
	    for (int j = 0; j < 3; j++) s[i][j] = String.valueOf(cell[i][j]);
	}
	return s;
    }

    public Cell getCopy() {
	return scheme == VECTORS ? new Cell(cell[0], cell[1], cell[2])
	    : new Cell(cell[0][0], cell[0][1], cell[0][2], cell[1][0], cell[1][1], cell[1][2]);
    }

    /**
     * Multiplies the lengths by the factor; the angles stay.
     */
    void scale(double factor) {
	for (int i = 0; i < (scheme == VECTORS ? 3 : 1); i++) {
	    for (int j = 0; j < 3; j++) cell[i][j] *= factor;
	}
    }

    public String toString() {
	StringBuilder b = new StringBuilder();
	for (double[] row : cell) b.append(row[0]).append(' ').append(row[1]).append(' ').append(row[2]).append('\n');
	return b.toString();
    }

    /**
     * @return the cell in the other scheme: a along x, b in the xy plane
     */
    Cell convert() {
	if (scheme == VECTORS) {
	    double[] len = new double[3];
	    for (int i = 0; i < 3; i++) len[i] = Math.sqrt(dot(cell[i], cell[i]));
	    return new Cell(len[0], len[1], len[2], angle(cell[1], cell[2]), angle(cell[0], cell[2]), angle(cell[0], cell[1]));
	}
	double a = cell[0][0], b = cell[0][1], c = cell[0][2];
	double ca = Math.cos(Math.toRadians(cell[1][0])), cb = Math.cos(Math.toRadians(cell[1][1]));
	double cg = Math.cos(Math.toRadians(cell[1][2])), sg = Math.sin(Math.toRadians(cell[1][2]));
	double cy = (ca - cb * cg) / sg;
	return new Cell(new double[] {a, 0, 0}, new double[] {b * cg, b * sg, 0},
			new double[] {c * cb, c * cy, c * Math.sqrt(1 - cb * cb - cy * cy)});
    }

    /**
     * @return the vectors b1, b2, b3 with a_i . b_j = 2 pi delta_ij
     */
    public double[][] getReciprocalLattice() {
	double[][] v = scheme == VECTORS ? cell : convert().cell;
	double vol = dot(v[0], cross(v[1], v[2]));
	double[][] rec = {cross(v[1], v[2]), cross(v[2], v[0]), cross(v[0], v[1])};
	for (double[] r : rec) {
	    for (int i = 0; i < 3; i++) r[i] *= 2 * Math.PI / vol;
	}
	return rec;
    }

    static double dot(double[] x, double[] y) {
	return x[0] * y[0] + x[1] * y[1] + x[2] * y[2];
    }

    static double[] cross(double[] x, double[] y) {
	return new double[] {x[1] * y[2] - x[2] * y[1], x[2] * y[0] - x[0] * y[2], x[0] * y[1] - x[1] * y[0]};
    }

    private static double angle(double[] x, double[] y) {
	return Math.toDegrees(Math.acos(dot(x, y) / Math.sqrt(dot(x, x) * dot(y, y))));
    }
}
