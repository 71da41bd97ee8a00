/*
 * Constants shared across the viewer: unit factors, default data file names, status strings, table
 * column names and combo-box choice lists. It also holds platform values read from system
 * properties when the class loads, and decimal formats. getJavaPath builds the path of the running
 * JVM's launcher from java.home. Several fields are public and not final, so other code can
 * reassign them at run time.
 */
package ciss.phase_viewer.common;

import java.text.DecimalFormat;

public class ConstParameters {
	public static int MAX_ELEMENTS = 150;

	/**
	 * Returned by ElementInfo.getNumberFromSymbol when no element matches. ElementInfo copies this
	 * value once, in its constructor.
	 */
	public static int NOSUCHELEMENT = -1;

	public static int UNIT_LIST_SIZE = 3;

	public static String TYP_ENERGY = "energy";

	public static String TYP_LEN = "length";

	/**
	 * unit of AMU is ``me``.
	 */
	public static double AMU = 1822.87733;

	/**
	 * Multiplying by this turns radians into degrees, so π/2 times it gives 90. ANG_TO_RAD is its
	 * inverse.
	 */
	public static final double RAD_TO_ANG = 180 / Math.PI;

	public static final double ANG_TO_RAD = Math.PI / 180;

	public static final double BOHR_2_ANG = 0.529177248;

	/**
	 * Computed once from BOHR_2_ANG as about 1.8897, so 1 Å is about 1.8897 bohr.
	 */
	public static double ANG_2_BOHR = 1 / BOHR_2_ANG;

	public static int MAX_PP = 20;

	public static String CONST_CHECK = "consistency check ... ";

	public static String OK = " OK ";

	public static String ERR = " ERROR ";

	public static String WAR = " WARNING ";

	/**
	 * Line and path separators of the running platform, read once when the class is loaded.
	 */
	public static String CR = System.getProperty("line.separator");

	public static String FS = System.getProperty("file.separator");

	public static String osName = System.getProperty("os.name");

	public static final String DEFAULT_F_INP = "nfinp.data";

	public static final String DEFAULT_F_KPOINT = "kpoint.data";

	public static final String DEFAULT_F_DYNM = "nfdynm.data";

	public static final String DEFAULT_F_ENF = "nfene.data";

	public static final String DEFAULT_F_CHR = "nfchr.cube";

	public static final String DEFAULT_F_DOS = "dos.data";

	public static final String DEFAULT_F_ENERG = "nfenergy.data";

	public static final String DEFAULT_F_ZAJ = "nfzaj.data";

	public static final String DEFAULT_F_CHGT = "nfchgt.data";

	public static final String DEFAULT_F_CNTN = "continue.data";

	public static final String DEFAULT_F_CNTN_BIN = "continue_bin.data";

	public static final String DEFAULT_OUTPUT = "output000";

	public static final String APPLY_TO_ALL = "apply to all";

	/**
	 * Column headers for an atom table: index, element, three coordinates, a mobile flag and a
	 * weight.
	 */
	public static final String[] COLNAME_ATOM = { "No.", "element",
			"rx", "ry", "rz", "mobile", "weight" };

	public static final String[] ZERO_OR_ONE = { "0", "1" };

	public static final String[] ONE_OR_TWO = { "1", "2" };

	public static final String[] NULL_OR_ZERO_OR_ONE = { "", "0", "1" };

	public static final String[] NULL_OR_ONE_OR_TWO = { "", "1", "2" };

	// private-constructor
	private ConstParameters() {
	}

	
	/**
	 * returns the path to the java executable of the running JVM, built from
	 * the java.home property.
	 * @return path to the java executable
	 */
	public static String getJavaPath(){
		final String home = System.getProperty("java.home");
        String javaPath = home + FS + "bin" + FS + "java";
        // For java.home "/opt/jdk" this gives "/opt/jdk/bin/java". On Windows it gives the same
        // path with ".exe" appended.
        if (System.getProperty("os.name").trim().toLowerCase().startsWith("windows")) {
            javaPath += ".exe";
        }
		return javaPath;
	}


	/**
	 * At least two and at most ten fraction digits, so 1.5 prints as "1.50".
	 */
	public static final DecimalFormat formater = new DecimalFormat(
			"0.00########");

	public static final DecimalFormat formater_float = new DecimalFormat(
			"0.00########");

	/**
	 * At most four fraction digits, so 3.14159 prints as "3.1416".
	 */
	public static final DecimalFormat formater_smaller_digits = new DecimalFormat(
			"0.00##");

	public static String NO_SELECTION = "---------";

}
