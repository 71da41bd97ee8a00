/*
 * Turns crystal data read from a CIF into the full list of atoms in one unit cell, plus the cell
 * vectors. Callers run readCIF first, then one of the makeSpaceGroup forms, then makeLattice; the
 * atom getters only see atoms after makeLattice. makeLattice builds cellMatrix and metric from the
 * cell lengths and angles, expands each CIF atom by the space group's active operations and
 * translations into atomList, then drops any atom closer than criticalDistance to an earlier one.
 * That distance check wraps fractional differences periodically and uses metric to turn them into
 * squared lengths.
 */
package ciss.phase_viewer.atomcoord.pmodel;

import java.util.ArrayList;

public class Pmodel
{
	private static final boolean DEBUG = false;
	private static final double EPS = 1.0e-13;
	/**
	 * Duplicate threshold in the units of the cell lengths; isDuplicate compares its square, 0.01,
	 * against distanceSq.
	 */
	private static final double criticalDistance = 0.1;
	private Cif cif;
	private SpaceGroup sg;
	private double[][] cellMatrix;

	private double[] metric;
	ArrayList<Atom> atomList;

	public Pmodel()
	{
		cif = new Cif();
		cellMatrix = new double[3][3];
		metric = new double[6];
		atomList = new ArrayList<>(100);
	}

	public int getIntTablesNum()
	{
		return cif.getIntTablesNum();
	}

	public int getNumSymmetryEquivPosInCif()
	{
		return cif.symmetryEquivPos.size();
	}

	public String getHermannMauguin()
	{
		return cif.getHermannMauguin();
	}

	public void makeSpaceGroup() throws PmodelException
	{
		PointGroupOperation.PointGroup pg_ = getPG();
		sg = new SpaceGroup(pg_, cif.symmetryEquivPos);
	}

	/**
	 * Builds the space group from the International Tables number in the CIF and a setting choice
	 * instead of from the CIF's symmetry positions.
	 */
	public void makeSpaceGroup(int choice) throws PmodelException
	{
		sg = new SpaceGroup(getIntTablesNum(), choice);
	}

	public void readCIF(String fileName, final int ndb) throws PmodelException
	{
		cif.read(fileName, ndb);
	}

	/**
	 * Get a point group.
	 * Only the point groups Oh and D6h are returned.
	 *
	 * @return original or converted point group
	 */
	public PointGroupOperation.PointGroup getPG()
	{
		//---------- private variables
		final double eps = 5.0e-05;
		//---------- module content
		PointGroupOperation.PointGroup pg_;
		final double[] cellAngle = cif.getCellAngle();
		final double[] cellLength = cif.getCellLength();

		switch (cif.getCrystalSystem()) {
			case TRICLINIC:
			case MONOCLINIC:
			case ORTHORHOMBIC:
			case TETRAGONAL:
			case CUBIC:
				pg_ = PointGroupOperation.PointGroup.Oh; // triclinic, monoclinic, orthorhombic, tetragonal, cubic
				break;
			case TRIGONAL:
			case RHOMBOHEDRAL:
			case HEXAGONAL:
				pg_ = PointGroupOperation.PointGroup.D6h; // trigonal, hexagonal
				break;
			default:
				// Only reached for a crystal system not listed above: numbers 143 to 194 give D6h,
				// any other positive number gives Oh.
				final int sgn = getIntTablesNum();
				if (sgn > 0) {
					pg_ = PointGroupOperation.getPointGroup(sgn);
				} else {
					// No space group number: hexagonal only if the cell parameters are hexagonal
					pg_ = PointGroupOperation.PointGroup.D6h;

					// a and b are compared exactly, while the angles use the 5e-05 tolerance, so a
					// gamma of 119.99999 still counts as 120.
					if (cellLength[0] != cellLength[1]) // a != b
						pg_ = PointGroupOperation.PointGroup.Oh;
					if (Math.abs(cellAngle[0] - 90.0) > eps) // alpha != 90
						pg_ = PointGroupOperation.PointGroup.Oh;
					if (Math.abs(cellAngle[1] - 90.0) > eps) // beta != 90
						pg_ = PointGroupOperation.PointGroup.Oh;
					if (Math.abs(cellAngle[2] - 120.0) > eps) // gamma != 120
						pg_ = PointGroupOperation.PointGroup.Oh;
				}
		}

		return pg_;
	}

	public void makeLattice() throws PmodelException
	{
		//---------- private variables
		int i, j, k;
		double temp;
		double alpha, beta, gamma;

		//---------- module content
		double[] cellAngle = cif.getCellAngle();

		double[] cellLength = cif.getCellLength();

		int[] nc = new int[1];

		// convert into radian angle
		alpha = cellAngle[0] * Math.PI / 180.0;
		beta = cellAngle[1] * Math.PI / 180.0;
		gamma = cellAngle[2] * Math.PI / 180.0;

		// construct cell matrix
		for (i = 0; i < 3; ++i)
			for (j = 0; j < 3; ++j)
				cellMatrix[i][j] = 0.0;

		// Column j of cellMatrix becomes lattice vector j: a along x, b in the xy plane at angle
		// gamma, and c fixed by beta and alpha; the loop below then scales column j by
		// cellLength[j].
		cellMatrix[0][0] = 1.0;
		cellMatrix[0][1] = Math.cos(gamma);
		cellMatrix[0][2] = Math.cos(beta);

		cellMatrix[1][1] = Math.sin(gamma);
		temp = (Math.cos(alpha) - Math.cos(beta) * Math.cos(gamma)) / Math.sin(gamma);
		cellMatrix[1][2] = temp;

		// The square root makes column 2 a unit vector before scaling, since cos²beta + temp² +
		// (sin²beta - temp²) = 1; with all angles 90° temp is about 0 and this entry is 1.
		cellMatrix[2][2] = Math.sqrt(Math.sin(beta) * Math.sin(beta) - temp * temp);

		for (i = 0; i < 3; ++i)
			for (j = 0; j < 3; ++j)
				cellMatrix[i][j] *= cellLength[j];

		for (i = 0; i < 6; i++)
			metric[i] = 0.0;

		// The metric: metric[0..2] = a·a, b·b, c·c and metric[3..5] = a·b, b·c, c·a. For
		// hexagonal a = b = 1, metric[3] = cos 120° = -0.5.
		for (i = 0; i < 3; ++i) {
			j = (i + 1) % 3;
			for (k = 0; k < 3; ++k) {
				metric[i] += cellMatrix[k][i] * cellMatrix[k][i];
				metric[i + 3] += cellMatrix[k][i] * cellMatrix[k][j];
			}
		}

		expandAtoms();

		eliminateDuplicateAtoms();
	}

	/**
	 * Applies every active symmetry operation and its translations to each atom read from the CIF.
	 */
	private void expandAtoms()
	{
		for (int i = 0; i < cif.atomList.size(); ++i) {
			for (int j = 0; j < sg.pointGroupOperation.getNg0(); ++j) {
				if (!sg.isActive(j))
					continue;
				Atom atm = sg.pointGroupOperation.rotate(cif.atomList.get(i), j);
				// Each operation has up to four translation slots, and null slots are skipped, so
				// one CIF atom yields at most 4 × getNg0() candidates.
				for (int k = 0; k < 4; k++) {
					if (sg.transVec[j][k] == null)
						continue;
					atomList.add(sg.transVec[j][k].shift(atm));
				}
			}
		}
	}

	private void eliminateDuplicateAtoms()
	{
		int m, n;
		int count = 0;
		// Keeps the first atom of any close pair; n is not advanced after a removal because the
		// next atom shifts into slot n.
		for (m = 0; m < atomList.size() - 1; ++m) {
			for (n = m + 1; n < atomList.size(); ) {
				if (isDuplicate(m, n)) {
					atomList.remove(n);
					++count;
				} else
					++n;
			}
		}
	}

	private boolean isDuplicate(int m, int n)
	{
		if (distanceSq(m, n) < criticalDistance * criticalDistance)
			return true;
		return false;
	}

	private double distanceSq(int m, int n)
	{
		double temp;
		double[] diff = new double[3];
		for (int i = 0; i < 3; ++i) {
			double a = atomList.get(m).position[i];
			double b = atomList.get(n).position[i];
			// The wrap below maps each fractional difference into [-0.5, 0.5], so 0.9 becomes -0.1
			// and atoms on opposite cell faces are compared through their nearest image.
			temp = a - b;

			while (temp < -0.5) temp += 1;
			while (temp > 0.5) temp -= 1;
			diff[i] = temp;
		}
		double dis = 0;
		for (int i = 0; i < 3; ++i) {
			final int j = (i + 1) % 3;
			// Quadratic form of the wrapped difference with the metric; for hexagonal a = b = 1
			// and diff (0.5, 0.5, 0) it sums 0.25 + 0.25 - 0.25 = 0.25, a distance of 0.5.
			dis += metric[i] * diff[i] * diff[i] + 2.0 * metric[i + 3] * diff[i] * diff[j];
		}
		return dis;
	}

	public double[] getCellAngle()
	{
		return cif.getCellAngle();
	}

	public double[] getCellLength()
	{
		return cif.getCellLength();
	}

	public int getNumberOfAtoms()
	{
		return atomList.size();
	}

	public String[] getSymbol()
	{
		final int numAtom = getNumberOfAtoms();
		String[] symbol = new String[numAtom];

		for (int i = 0; i < numAtom; ++i)
			symbol[i] = atomList.get(i).symbol;
		return symbol;
	}

	public String[] getAlias()
	{
		final int numAtom = getNumberOfAtoms();
		String[] alias = new String[numAtom];

		for (int i = 0; i < numAtom; ++i)
			alias[i] = atomList.get(i).alias;
		return alias;
	}


	public double[][] getInternalPosition()
	{
		final int numAtom = getNumberOfAtoms();
		double[][] pos = new double[numAtom][3];

		for (int i = 0; i < numAtom; ++i)
			for (int j = 0; j < 3; ++j)
				pos[i][j] = atomList.get(i).position[j];
		return pos;
	}

	public double[][] getCellVec()
	{
		double[][] cellVec = new double[3][3];

		for (int i = 0; i < 3; ++i)
			for (int j = 0; j < 3; ++j) {
				// Transposes so that row i is lattice vector i; values under EPS become 0 because
				// the cosine of 90° in radians is about 6e-17, not exactly zero.
				cellVec[i][j] = cellMatrix[j][i];
				if (Math.abs(cellVec[i][j]) < EPS) cellVec[i][j] = 0.0;
			}
		return cellVec;
	}

}
