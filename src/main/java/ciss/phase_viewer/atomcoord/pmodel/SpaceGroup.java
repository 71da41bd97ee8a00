package ciss.phase_viewer.atomcoord.pmodel;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class finds all the symmetry operations associated to a space group.
 * The list of all found symmetry operations is stored in an object called
 * isActive, which indicates if a specific of the 48 symmetry operations
 * is present.
 *
 */
public class SpaceGroup {
	
	static final boolean DEBUG = false;

	private static Fraction Zero = new Fraction(0, 1);
	private static Fraction Half = new Fraction(1, 2);

	/**
	 * Centering translations for each lattice type.
	 */
	private static FractionVector[] vecTrigo = { new FractionVector(new Fraction(2, 3),
			new Fraction(1, 3), new Fraction(1, 3)),
			new FractionVector(new Fraction(1, 3), new Fraction(2, 3),
					new Fraction(2, 3)) };
	private static FractionVector[] vecFace = {
			new FractionVector(Zero, Half, Half),
			new FractionVector(Half, Zero, Half),
			new FractionVector(Half, Half, Zero) };
	private static FractionVector[] vecBody = { new FractionVector(Half, Half, Half) };
	private static FractionVector[] vecBaseC = { new FractionVector(Half, Half, Zero) };
	private static FractionVector[] vecBaseB = { new FractionVector(Half, Zero, Half) };
	private static FractionVector[] vecBaseA = { new FractionVector(Zero, Half, Half) };

	/**
	 * The symmetry operations of a space group are generated from several
	 * generators. Space groups have multiple possible choice of generators.
	 */
	Generator generator;

	PointGroupOperation pointGroupOperation;

	/**
	 * Rows are indexed by operation number; the four columns hold the translations stored for that
	 * operation. Face centering needs the most: its own translation plus three centering vectors.
	 * isActive[k] counts how many columns of row k are filled.
	 */
	FractionVector[][] transVec;

	/**
	 * An object of type int representing if a specific one of the 48 symmetry
	 * operations is available.
	 */
	private int[] isActive;

	/**
	 * Specifies the lattice type
	 *
	 */
	private enum LatticeType {
		TRIGONAL, PRIMITIVE, FACE, BODY, BASE_C, BASE_B, BASE_A
	}

	private LatticeType latticeType;

	/**
	 * A main method intended for testing purposes.
	 *
	 * @param args
	 *            commamd line arguments
	 */
	public static void main(String[] args) throws PmodelException {
		SpaceGroup sg = new SpaceGroup(227, 1);
		System.out.println(sg);
	}

	/**
	 * Constructor for CIF.
	 *
	 * @param pg
	 *            point group
	 * @param symmetryEquivPos
	 *            data written in '_symmetry_equiv_pos_as_xyz' loop.
	 * @throws PmodelException
	 *             thrown when any error occurred.
	 */
	SpaceGroup(PointGroupOperation.PointGroup pg, ArrayList<String> symmetryEquivPos)
			throws PmodelException {
		initialize(pg);

		// Each entry becomes its own operation. An entry whose matrix is already present is stored
		// in the next free translation column of that operation, so repeated matrices keep all
		// their translations.
		String[] gene = symmetryEquivPos.toArray(new String[0]);

		for (int i = 0; i < gene.length; i++) {
			parseOperation(gene[i]);
		}

		// Operation 0 is treated as the identity here. It has to be present before expand(), which
		// only combines operations that are already active.
		if (isActive[0] == 0) {
			System.out
					.println("Warning : No identical operator exist in the '_symmetry_equiv_pos_as_xyz' loop.");
			parseOperation("x,y,z");
		}

		// A true result means some products of the listed operations were missing from the loop
		// and have now been added.
		if (expand()) {
			System.out
					.println("Warning : Operations involved in the '_symmetry_equiv_pos_as_xyz' "
							+ "loop are not complete.");
		}

	}

	/**
	 * Constructor for SAX.
	 *
	 * @param spcGrpNum
	 *            space group
	 * @param choice
	 *            setting number of generator
	 * @throws PmodelException
	 *             thrown when any error occurred.
	 */
	SpaceGroup(int spcGrpNum, int choice) throws PmodelException {
		generator = GeneratorList.getGenerator(spcGrpNum);

		PointGroupOperation.PointGroup pg = PointGroupOperation.getPointGroup(spcGrpNum);

		initialize(pg);

		int numOfChoice = generator.getNumOfChoice();

		// Valid choices run from 0 to numOfChoice - 1.
		if (choice > numOfChoice - 1) {
			System.out.println(choice + " " + numOfChoice);
			PmodelException ex = new PmodelException();
			ex.message = "Too large choice number.";
			throw ex;
		}

		setLatticeType(generator.getHM());

		generate(choice);

		// This runs after generate(), so the operations added by expand() also get centering
		// translations. The centering vectors are added to column 0 only.
		addPrimitiveTranslation();
	}

	public String toString() {
		String str = "";
		for (int i = 0; i < pointGroupOperation.getNg0(); i++) {
			for (int j = 0; j < 4; j++) {
				if (transVec[i][j] != null) {
					str += i + " " + isActive[i] + " " + transVec[i][j] + "\n";
				}
			}
		}
		return str;
	}

	public static int getMaxChoice(int spcGrpNum) {
		Generator g = GeneratorList.getGenerator(spcGrpNum);
		return g.getNumOfChoice();
	}

	void setGenerator(int spcGrpNum) {
		generator = GeneratorList.getGenerator(spcGrpNum);
	}

	/**
	 * Initializes the isActive object. After this method executes, $isActive$
	 * indicates all 48 operations are not available.
	 *
	 * @param pg
	 *            point group
	 */
	private void initialize(PointGroupOperation.PointGroup pg) {
		switch (pg) {
		case Oh:
		case D6h:
			pointGroupOperation = new PointGroupOperation(pg);
			// Array sizes come from the point group's operation count, so every later index into
			// isActive and transVec must stay below getNg0().
			int maxOpe = pointGroupOperation.getNg0();
			transVec = new FractionVector[maxOpe][4];
			isActive = new int[maxOpe];
			for (int i = 0; i < maxOpe; i++) {
				isActive[i] = 0;
			}
			break;
		// Only the cubic (Oh) and hexagonal (D6h) holohedries are accepted; any other point group
		// throws at runtime.
		default:
			PmodelRuntimeException ex = new PmodelRuntimeException();
			ex.message = "Illigal point group.";
			throw ex;
		}
	}

	/**
	 *
	 * @param choice
	 *            The setting number
	 * @throws PmodelException
	 *             Thrown when any error occured
	 */
	private void generate(int choice) throws PmodelException {
		String[] gene = generator.getGenerator(choice);
		parseOperation("x,y,z"); // All the space groups contain the identity
									// operation

		for (int i = 0; i < gene.length; i++) {
			parseOperation(gene[i]);
		}

		/*
		 * Expansion of translational vector is permitted only when the there is
		 * only one possible translational vector. This can be done only after
		 * all the transformations corresponding to the given generators are
		 * computed.
		 *
		 * The isActive objetc indicates this judgment.
		 */
		expand();
	}

	/**
	 *
	 * @return True if any change occured, false otherwise.
	 */
	private boolean expand() {
		boolean isExpanded = false;
		int maxOpe = pointGroupOperation.getNg0();
		int ixj;
		boolean grown = true;
		// This repeats until one full pass adds nothing, so the set ends closed under the
		// multiplication table. Products are formed only from translation column 0.
		while (grown) {
			grown = false;
			for (int i = 0; i < maxOpe; i++) {
				for (int j = 0; j < maxOpe; j++) {
					if (isActive[i] == 0 || isActive[j] == 0) {

					} else if (!isActive(ixj = pointGroupOperation.table[i][j])) {
						grown = true;
						isExpanded = true;
						isActive[ixj] = 1;
						// The new translation is t_i rotated by R_j, plus t_j.
						transVec[ixj][0] = transVec[i][0]
								.rotate(pointGroupOperation.opMat[j]).add(
										transVec[j][0]);
					}
				}
			}
		}
		return isExpanded;
	}

	/**
	 * Parse the given operator, and check if it existed in the point group. If
	 * it is an operator in the point group, it is renumbered using the database
	 * and it is stored in the $transVec$ object.
	 *
	 * Since invalid operators are not allowed, this program makes an exception
	 * if the operators does not exist.
	 *
	 * @param str
	 *            the operator in terms of x, y, z
	 * @throws PmodelException
	 *             thrown when any error occured.
	 */
	private void parseOperation(String str) throws PmodelException {

		int[][] opMat_ = new int[3][3];
		FractionVector transVec_ = new FractionVector();
		// The first pattern strips surrounding single quotes, as in 'x,y,z'. The second takes one
		// signed single-digit fraction, so "-1/2" gives Fraction(-1, 2). The third takes each
		// signed axis letter.
		String[] regex = { "'(.*)'", "((-)?\\d/\\d)", "((\\+|-)?[xyzXYZ])" };
		Pattern p1 = Pattern.compile(regex[0]);
		Pattern p2 = Pattern.compile(regex[1]);
		Pattern p3 = Pattern.compile(regex[2]);
		Matcher m1 = p1.matcher(str);

		// Initialize
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				opMat_[i][j] = 0;
			}
		}

		String temp = "";
		if (m1.find()) {
			temp = m1.group(1);
		} else {
			temp = str;
		}
		StringTokenizer st = new StringTokenizer(temp, ",");

		Matcher m2;
		Matcher m3;

		// Exactly three comma-separated components are read. If there are fewer, nextToken()
		// throws NoSuchElementException.
		for (int j = 0; j < 3; j++) {
			// fractional translation part of the component, if any
			String strXYZ = st.nextToken();
			m2 = p2.matcher(strXYZ);

			// Only the first fraction (or decimal) in a component is used. A component with neither
			// gets a zero translation.
			if (m2.find()) {
				StringTokenizer st2 = new StringTokenizer(m2.group(1), "/");
				String strNume = st2.nextToken();
				String strDeno = st2.nextToken();
				int nume = Integer.parseInt(strNume);
				int deno = Integer.parseInt(strDeno);
				transVec_.element[j] = new Fraction(nume, deno);
			} else if ((m2 = Pattern.compile("-?\\d*\\.\\d+").matcher(strXYZ)).find()) {
				// a decimal translation such as "x+0.5", taken to the nearest 1/24
				transVec_.element[j] = new Fraction((int) Math.round(Double.parseDouble(m2.group()) * 24), 24).reduction();
			} else {
				transVec_.element[j] = new Fraction(0, 1);
			}

			// the given transformation
			m3 = p3.matcher(strXYZ);
			int weightSum = 0;
			// Each axis letter adds or subtracts its weight (x = 1, y = -2, z = 4). For example,
			// "x-y" gives 1 + 2 = 3, and "-x+y" gives -1 - 2 = -3.
			int weight = 9999;
			while (m3.find()) {
				boolean isMinus = false;
				String rotStr = m3.group(1);

				switch (rotStr.charAt(0)) {
				case '-':
					isMinus = true;
					break;
				default:
				}

				// x : 1, y : -2, z : 4
				switch (rotStr.charAt(rotStr.length() - 1)) {
				case 'X':
				case 'x':
					weight = 1;
					break;
				case 'Y':
				case 'y':
					weight = -2;
					break;
				case 'Z':
				case 'z':
					weight = 4;
					break;
				default:
					PmodelException ex = new PmodelException();
					ex.message = "ERROR : Invalid Operator(s).";
					throw ex;
				}

				if (isMinus) {
					weightSum -= weight;
				} else {
					weightSum += weight;
				}

			}

			// Because y is weighted -2, the sign is flipped when it is written back: a sum of 2
			// sets -1 in the y column. Any sum outside these eight cases throws.
			switch (weightSum) {
			/*
			 * 1: x 2: -y 3: x, -y 4: z -1: -x -2: y -3: -x, y -4: -z
			 */
			case 1:
				opMat_[j][0] = 1;
				break;
			case 2:
				opMat_[j][1] = -1;
				break;
			case 3:
				opMat_[j][0] = 1;
				opMat_[j][1] = -1;
				break;
			case 4:
				opMat_[j][2] = 1;
				break;
			case -1:
				opMat_[j][0] = -1;
				break;
			case -2:
				opMat_[j][1] = 1;
				break;
			case -3:
				opMat_[j][0] = -1;
				opMat_[j][1] = 1;
				break;
			case -4:
				opMat_[j][2] = -1;
				break;
			default:
				PmodelException ex = new PmodelException();
				throw ex;
			}

		}

		// Check if the operator exists in the operator table
		int num = -1;
		// The parsed matrix is matched against the point group's table, and the first operation
		// that agrees in all nine entries is used.
		outer: for (int k = 0; k < pointGroupOperation.getNg0(); k++) {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					if (pointGroupOperation.opMat[k][i][j] != opMat_[i][j]) {
						continue outer;
					}
				}
			}
			// in the above for statement, if k :th operator has
			// no conflict, the program jumps to this sentence.

			num = k;
			break;
		}

		if (num == -1) {
			PmodelException ex = new PmodelException();
			ex.message = "ERROR : Invalid Operator(s).";
			throw ex;
		}

		/*
		 * This and the above 'if' statement are mutually exclusive.
		 */
		transVec[num][isActive[num]] = transVec_;
		// This marks the operation active and also moves to the next free translation column. A
		// fifth translation for the same operation overflows the four columns.
		isActive[num]++;

		return;
	}

	/**
	 * Checks if a certain operation $i$ is available in this.
	 *
	 * @param i
	 *            renumbered operation
	 * @return true if the certain operation $i$ is available, false otherwise.
	 */
	boolean isActive(int i) {
		if (isActive[i] == 0) {
			return false;
		} else {
			return true;
		}
	}

	private void addPrimitiveTranslation() throws PmodelException {
		for (int j = 0; j < pointGroupOperation.getNg0(); j++) {
			if (isActive(j)) {
				switch (latticeType) {
				case PRIMITIVE:
					break;
				case TRIGONAL:
					// Trigonal centering adds two vectors in columns 1 and 2. For example, a zero
					// translation gives (2/3, 1/3, 1/3) and (1/3, 2/3, 2/3).
					for (int i = 0; i < vecTrigo.length; i++) {
						transVec[j][i + 1] = transVec[j][0].add(vecTrigo[i]);
						isActive[j]++;
					}
					break;
				case BASE_C:
					transVec[j][1] = transVec[j][0].add(vecBaseC[0]);
					isActive[j]++;
					break;
				case BASE_A:
					transVec[j][1] = transVec[j][0].add(vecBaseA[0]);
					isActive[j]++;
					break;
				case BASE_B:
					transVec[j][1] = transVec[j][0].add(vecBaseB[0]);
					isActive[j]++;
					break;
				case FACE:
					for (int i = 0; i < vecFace.length; i++) {
						transVec[j][i + 1] = transVec[j][0].add(vecFace[i]);
						isActive[j]++;
					}
					break;
				case BODY:
					transVec[j][1] = transVec[j][0].add(vecBody[0]);
					isActive[j]++;
					break;
				default:
					PmodelException ex = new PmodelException();
					ex.message = "Error: Illegal lattice type.";
					throw ex;
				}
			}
		}
	}

	private void setLatticeType(String HM) throws PmodelException {
		// The lattice letter is the first character of the H-M symbol. Oh accepts P, I, F, A, B
		// and C; D6h accepts only P and R.
		switch (pointGroupOperation.pointGroup) {
		case Oh:
			switch (HM.charAt(0)) {
			case 'P':
				latticeType = LatticeType.PRIMITIVE;
				break;
			case 'I':
				latticeType = LatticeType.BODY;
				break;
			case 'F':
				latticeType = LatticeType.FACE;
				break;
			case 'A':
				latticeType = LatticeType.BASE_A;
				break;
			case 'B':
				latticeType = LatticeType.BASE_B;
				break;
			case 'C':
				latticeType = LatticeType.BASE_C;
				break;
			default:
				PmodelException ex = new PmodelException();
				ex.message = "Error.";
				throw ex;
			}
			break;
		case D6h:
			switch (HM.charAt(0)) {
			case 'P':
				latticeType = LatticeType.PRIMITIVE;
				break;
			case 'R':
				latticeType = LatticeType.TRIGONAL;
				break;
			default:
				PmodelException ex = new PmodelException();
				ex.message = "The first character of H-M symbol is "
						+ HM.charAt(0);
				throw ex;
			}
			break;
		default:
			PmodelRuntimeException ex = new PmodelRuntimeException();
			throw ex;
		}
	}
}
