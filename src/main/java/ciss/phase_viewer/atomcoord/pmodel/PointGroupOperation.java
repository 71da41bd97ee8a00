/*
 * Builds the integer 3×3 operation matrices of point group Oh (48) or D6h (24) and works out how
 * they combine. The constructor fills opMat, where the second half of each set is the negative of
 * the first half. makeMultiplicationTable then fills table with the index of each product and inv
 * with each operation's inverse, relying on index 0 being the identity. getPointGroup picks the
 * group from a space group number, and rotate applies one matrix to an atom's position. main
 * prints the Oh matrices, the table and the inverses with 1-based indices.
 */
package ciss.phase_viewer.atomcoord.pmodel;

final class PointGroupOperation
{
	PointGroup pointGroup;
	private int ng0;
	int[][][] opMat;
	int[][] table;
	int[] inv;

	enum PointGroup
	{
		Oh,
		D6h
	}

	public static void main(String[] args)
	{

		final PointGroupOperation pgo = new PointGroupOperation(PointGroup.Oh);
		int n;
		for (n = 0; n < pgo.ng0; ++n) {
			System.out.printf("%3d\n", n);
			for (int i = 0; i < 3; ++i) {
				for (int j = 0; j < 3; ++j) {
					System.out.printf("%3d", pgo.opMat[n][i][j]);
				}
				System.out.printf("\n");
			}
			System.out.printf("\n");
		}
		for (int i = 0; i < pgo.ng0; ++i) {
			for (int j = 0; j < pgo.ng0; ++j) {
				System.out.printf("%3d", pgo.table[i][j] + 1);
			}
			System.out.printf("\n");
		}
		System.out.printf("\n");
		for (n = 0; n < pgo.ng0; ++n) {
			System.out.printf("%3d", pgo.inv[n] + 1);
		}
		System.out.printf("\n");

	}

	PointGroupOperation(PointGroup pg)
	{
		pointGroup = pg;
		switch (pointGroup) {
			case Oh:
				ng0 = 48;
				opMat = new int[ng0][3][3];
				table = new int[ng0][ng0];
				inv = new int[ng0];
				operationMatricesOh();
				break;
			case D6h:
				ng0 = 24;
				opMat = new int[ng0][3][3];
				table = new int[ng0][ng0];
				inv = new int[ng0];
				operationMatricesD6h();
				break;
			default:
				// unsupported point group
				PmodelRuntimeException ex = new PmodelRuntimeException();
				throw ex;
		}
		makeMultiplicationTable();
	}

	int getNg0()
	{
		return ng0;
	}

	/**
	 * Numbers 143 to 194 give D6h; every other value, including 0 or negatives, gives Oh.
	 */
	static PointGroup getPointGroup(final int n)
	{
		final PointGroup pg_;
		if ((n >= 143) && (n <= 194)) // trigonal and hexagonal space groups
			pg_ = PointGroup.D6h;
		else
			pg_ = PointGroup.Oh;

		return pg_;
	}

	private void operationMatricesOh()
	{
		//---------- private variables
		int cosPhi, sinPhi, cosTheta, sinTheta, cosPsi, sinPsi;
		int[][] eulerOh;
		// Each row holds three quarter-turn counts (phi, theta, psi), which cos4Oh and sin4Oh turn
		// into the cosine and sine of count × 90°.
		final int[][] eulerOhTable = {{0, 0, 0},
				{0, 2, 2},
				{0, 2, 0},
				{0, 0, 2},
				{0, 1, 1},
				{2, 1, 3},
				{2, 1, 1},
				{0, 1, 3},
				{1, 1, 2},
				{3, 1, 0},
				{1, 1, 0},
				{3, 1, 2},
				{0, 2, 1},
				{0, 2, 3},
				{0, 1, 2},
				{1, 1, 1},
				{2, 1, 0},
				{3, 1, 3},
				{3, 1, 1},
				{0, 1, 0},
				{1, 0, 0},
				{1, 1, 3},
				{2, 1, 2},
				{3, 0, 0},};

		//---------- module contents
		// Eulers angle for 24 operations
		int i, j, n;
		eulerOh = eulerOhTable;

		for (n = 0; n < 24; ++n) {
			cosPhi = cos4Oh(eulerOh[n][0]);
			sinPhi = sin4Oh(eulerOh[n][0]);
			cosTheta = cos4Oh(eulerOh[n][1]);
			sinTheta = sin4Oh(eulerOh[n][1]);
			cosPsi = cos4Oh(eulerOh[n][2]);
			sinPsi = sin4Oh(eulerOh[n][2]);

			// The nine entries form Rz(phi)·Ry(theta)·Rz(psi); for example, row {0, 2, 2} gives
			// diag(1, -1, -1).
			opMat[n][0][0] = cosPsi * cosPhi * cosTheta - sinPsi * sinPhi;
			opMat[n][0][1] = -sinPsi * cosPhi * cosTheta - cosPsi * sinPhi;
			opMat[n][0][2] = cosPhi * sinTheta;
			opMat[n][1][0] = cosPsi * sinPhi * cosTheta + sinPsi * cosPhi;
			opMat[n][1][1] = -sinPsi * sinPhi * cosTheta + cosPsi * cosPhi;
			opMat[n][1][2] = sinPhi * sinTheta;
			opMat[n][2][0] = -cosPsi * sinTheta;
			opMat[n][2][1] = sinPsi * sinTheta;
			opMat[n][2][2] = cosTheta;

			// Slot n + 24 gets the negated matrix, so rows 24 to 47 are the first 24 rows times
			// -1.
			for (i = 0; i < 3; ++i)
				for (j = 0; j < 3; ++j)
					opMat[n + 24][i][j] = -opMat[n][i][j];

		}
	}

	/**
	 * Returns the cosine of angle × 90° for angle 0 to 3; any other value gives 0.
	 */
	private int cos4Oh(final int angle)
	{
		switch (angle) {
			case 0:
				return 1;
			case 2:
				return -1;
			default:
				return 0;
		}
	}

	private int sin4Oh(final int angle)
	{
		switch (angle) {
			case 1:
				return 1;
			case 3:
				return -1;
			default:
				return 0;
		}
	}

	private void operationMatricesD6h()
	{
		//---------- private variable
		int i, j, k, n;
		int[][] opMat1 = new int[3][3];
		int[][] opMat2 = new int[3][3];
		int[][] eulerD6h;
		final int[][] eulerD6hTable = {{0, 0, 0},
				{1, 0, 0},
				{2, 0, 0},
				{3, 0, 0},
				{4, 0, 0},
				{5, 0, 0},
				{0, 3, 0},
				{4, 3, 0},
				{2, 3, 0},
				{3, 3, 0},
				{1, 3, 0},
				{5, 3, 0}};

		//---------- module contents
		eulerD6h = eulerD6hTable;

		for (n = 0; n < 12; ++n) {
			for (i = 0; i < 3; ++i)
				for (j = 0; j < 3; ++j) {
					opMat1[i][j] = 0;
					opMat2[i][j] = 0;
					opMat[n][i][j] = 0;
				}
			opMat1[2][2] = 1;

			// opMat1 acts in the xy plane, set from the first column value k in 0..5: k % 3 picks
			// a pattern, k ≥ 3 negates it, and [0][1] is set to -[1][0]; k = 1 gives rows (1, -1,
			// 0), (1, 0, 0), (0, 0, 1).
			switch (eulerD6h[n][0] % 3) {
				case 0:
					opMat1[0][0] = 1;
					opMat1[1][1] = 1;
					break;
				case 1:
					opMat1[0][0] = 1;
					opMat1[1][0] = 1;
					break;
				case 2:
					opMat1[1][0] = 1;
					opMat1[1][1] = -1;
					break;
			}
			if (eulerD6h[n][0] >= 3) {
				opMat1[0][0] = -opMat1[0][0];
				opMat1[1][0] = -opMat1[1][0];
				opMat1[1][1] = -opMat1[1][1];
			}

			opMat1[0][1] = -opMat1[1][0];

			opMat2[1][1] = 1;

			// The second column is 0 for the identity or 3 for rows (-1, 1, 0), (0, 1, 0), (0, 0,
			// -1); any other value throws.
			switch (eulerD6h[n][1]) {
				case 0:
					opMat2[0][0] = 1;
					opMat2[2][2] = 1;
					break;
				case 3:
					opMat2[0][0] = -1;
					opMat2[0][1] = 1;
					opMat2[2][2] = -1;
					break;
				default:
					PmodelRuntimeException ex = new PmodelRuntimeException();
					throw ex;
			}

			// Stores opMat2 times opMat1; opMat[n] was zeroed above because the product is
			// accumulated with +=.
			for (i = 0; i < 3; ++i)
				for (j = 0; j < 3; ++j) {
					for (k = 0; k < 3; ++k) {
						opMat[n][i][j] += opMat2[i][k] * opMat1[k][j];
					}
				}
		}

		for (n = 0; n < 12; ++n)
			for (i = 0; i < 3; ++i)
				for (j = 0; j < 3; ++j)
					opMat[n + 12][i][j] = -opMat[n][i][j];
	}

	private void makeMultiplicationTable()
	{
		//---------- private variables
		int[][] tempMat = new int[3][3];
		int i, j, k, l, m;

		//---------- module contents
		for (i = 0; i < ng0; ++i)
			for (j = 0; j < ng0; ++j)
				table[i][j] = -1;

		// table[i][j] is the index of opMat[j]·opMat[i], found by comparing the product against
		// every stored matrix; a product not in the list leaves -1.
		for (i = 0; i < ng0; ++i)
			for (j = 0; j < ng0; ++j) { // product of operation j and operation i
				for (k = 0; k < 3; ++k)
					for (l = 0; l < 3; ++l) {
						tempMat[k][l] = 0;
						for (m = 0; m < 3; ++m)
							tempMat[k][l] += opMat[j][k][m] * opMat[i][m][l];
					}
				for (k = 0; k < ng0; ++k) {
					if (isIdentical(k, tempMat)) {
						table[i][j] = k;
						break;
					}
				}
			}

		// inv[i] is the first j whose product with i gives operation 0, which is the identity in
		// both tables; if there is none, j ends at ng0.
		for (i = 0; i < ng0; ++i) {
			for (j = 0; j < ng0; ++j)
				if (table[i][j] == 0)
					break;
			inv[i] = j;
		}
	}

	private boolean isIdentical(final int n, final int[][] mat)
	{
		if ((n < 0) || (n >= ng0)) {
			final PmodelRuntimeException ex = new PmodelRuntimeException();
			ex.message = "Illigal value of operation.";
			throw ex;
		} else {
			for (int i = 0; i < 3; ++i)
				for (int j = 0; j < 3; ++j) {
					if (mat[i][j] != opMat[n][i][j])
						return false;
				}
			return true;
		}
	}

	/**
	 * Returns a copy of the atom whose position is opMat[ope] times the original position, so
	 * diag(1, -1, -1) maps (0.1, 0.2, 0.3) to (0.1, -0.2, -0.3).
	 */
	Atom rotate(final Atom atom, final int ope)
	{
		final Atom a1 = atom.copy();
		for (int i = 0; i < 3; ++i) {
			a1.position[i] = 0;
			for (int j = 0; j < 3; ++j)
				a1.position[i] += opMat[ope][i][j] * atom.position[j];
		}
		return a1;
	}

}
