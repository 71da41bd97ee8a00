package ciss.phase_viewer.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Small helpers shared by the whole program.
 */
public class Utils {
    private static Logger logger = Logger.getLogger(Utils.class.getName());

    /**
     * Copies the directory src with everything in it into the directory dstParent, so that it
     * becomes dstParent/src.getName(); existing files there are overwritten.
     * @param src directory to copy
     * @param dstParent directory receiving the copy
     * @throws UncheckedIOException if a file or directory can't be copied
     */
    public static void copyDir(File src, File dstParent) {
	File dst = new File(dstParent, src.getName());
	File[] files = src.listFiles();
	try {
	    if (files == null) {
		throw new IOException("failed to list " + src);
	    }
	    if (!dst.isDirectory() && !dst.mkdirs()) {
		throw new IOException("failed to create " + dst);
	    }
	    for (File file : files) {
		if (file.isDirectory()) {
		    copyDir(file, dst);
		} else {
		    ExternalProgramExecuter.copy(file.getPath(), new File(dst, file.getName()).getPath());
		}
	    }
	} catch (IOException ioe) {
	    throw new UncheckedIOException(ioe);
	}
	logger.debug("copied " + src + " into " + dstParent);
    }

    /**
     * Returns the running Java version in the old three-digit form: 1.6.0 gives 160, 1.7.0 gives
     * 170, and Java 9 and later count on from there (Java 17 gives 270).
     * @return version number
     */
    public static int parseJREVersion() {
	String[] parts = System.getProperty("java.specification.version").split("\\.");
	if (parts[0].equals("1")) {
	    return 100 + 10 * Integer.parseInt(parts[1]);
	}
	return 100 + 10 * Integer.parseInt(parts[0]);
    }

    public static boolean isWindows() {
	return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }

    /**
     * @return the length of the vector
     */
    public static double getNorm(double[] v) {
	double s = 0;
	for (double x : v) s += x * x;
	return Math.sqrt(s);
    }

    /**
     * Scales the vector to length 1 in place; a zero vector stays as it is.
     */
    public static void normalize(double[] v) {
	double n = getNorm(v);
	if (n == 0) return;
	for (int i = 0; i < v.length; i++) v[i] /= n;
    }

    /**
     * Returns the path in double quotes, for a command line.
     */
    public static String getPathDQ(String path) {
	return "\"" + path + "\"";
    }

    /**
     * @return the strings without repeats, in the order of their first appearance; null for null
     */
    public static Vector<String> removeDupli(String[] strings) {
	if (strings == null) return null;
	Vector<String> ret = new Vector<String>();
	for (String s : strings) {
	    if (!ret.contains(s)) ret.add(s);
	}
	return ret;
    }

    /**
     * @return whether the text is a number; false for null
     */
    public static boolean isNumber(String text) {
	try {
	    Double.parseDouble(text);
	    return true;
	} catch (NullPointerException | NumberFormatException e) {
	    return false;
	}
    }

    /**
     * @return the strings of the vector without repeats, in the order of their first appearance
     */
    public static Vector<String> removeDupli(Vector<String> strings) {
	return strings == null ? null : removeDupli(strings.toArray(new String[0]));
    }

    /**
     * @return the directory of the pseudopotential files, ~/.phase-viewer/templates/pp
     */
    public static String getDefaultPPDir() {
	String fs = System.getProperty("file.separator");
	return System.getProperty("user.home") + fs + ".phase-viewer" + fs + "templates" + fs + "pp";
    }

    /**
     * @param path file to read
     * @return a reader of the file, or null if it can't be opened
     */
    public static BufferedReader getReader(String path) {
	try {
	    return new BufferedReader(new FileReader(path));
	} catch (IOException e) {
	    logger.error("failed to open " + path);
	    return null;
	}
    }

    /**
     * @param path file to write
     * @param append whether to add to the end of the file rather than replace it
     * @return a writer of the file, or null if it can't be opened
     */
    public static PrintWriter getPrintWriter(String path, boolean append) {
	try {
	    return new PrintWriter(new FileWriter(path, append));
	} catch (IOException e) {
	    logger.error("failed to open " + path);
	    return null;
	}
    }

    /**
     * @return a writer that replaces the file, or null if it can't be opened
     */
    public static PrintWriter getPrintWriter(String path) {
	return getPrintWriter(path, false);
    }

    /**
     * Puts the text on the system clipboard.
     */
    public static void toClipboard(String text) {
	java.awt.datatransfer.StringSelection selection = new java.awt.datatransfer.StringSelection(text);
	java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }

    /**
     * @return the number of lines of the file, or -1 if it can't be read
     */
    public static int getNumLines(String fileName) {
	try (java.util.stream.Stream<String> lines = java.nio.file.Files.lines(java.nio.file.Paths.get(fileName))) {
	    return (int) lines.count();
	} catch (IOException | UncheckedIOException e) {
	    return -1;
	}
    }

    /**
     * Removes every row of the table; other models than DefaultTableModel are left as they are.
     */
    public static void clearTableModel(javax.swing.table.TableModel model) {
	if (model instanceof javax.swing.table.DefaultTableModel) ((javax.swing.table.DefaultTableModel) model).setRowCount(0);
    }
}
