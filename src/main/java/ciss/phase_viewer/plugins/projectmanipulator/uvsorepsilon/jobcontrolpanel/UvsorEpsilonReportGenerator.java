/*
 * Builds the extra section of a job report from the newest standard-output file. getOthers names
 * that file, or says that none was found, and parseStdout reads it line by line, keeping only the
 * lines that parseLine picks out. The kpoint flag lives on the instance, so one generator shares
 * it across every file it parses.
 */
package ciss.phase_viewer.plugins.projectmanipulator.uvsorepsilon.jobcontrolpanel;

import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.plugins.projectmanipulator.BasicReportGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class UvsorEpsilonReportGenerator extends BasicReportGenerator {
    protected String getOthers() {
	String ret = "";
	if (mostRecentStdOutFile == null) {
	    ret += "\n";
	    ret += "could not find standard output file.\n";
	} else {
	    ret += "\n";
	    ret += "standard output file : " + mostRecentStdOutFile.getName() + "\n";
	    ret += parseStdout(mostRecentStdOutFile);
	}
	return ret;
    }

    private String parseStdout(File inputFile) {
	String ret = "";
	BufferedReader reader = Utils.getReader(inputFile.getAbsolutePath());
	String line = "";
	try {
	    // Each kept line is appended with its own newline; lines that parseLine rejects come back
	    // empty and are dropped.
	    while ((line = reader.readLine()) != null) {
		String str = parseLine(line);
		if (str.length() != 0) {
		    ret += str + "\n";
		}
	    }
	} catch (IOException ioe) {
	    ioe.printStackTrace();
	} finally {
	    try { reader.close(); } catch (IOException ioe) {}
	}
	return ret;
    }

    private boolean caughtAllKpoint = false;
    private boolean caughtOsi = false;
    private String parseLine(String line) {
	String ret = "";

	line = line.trim();

	if (line.startsWith("program start")) {
	    ret = line;
	}

	// Only the first line starting with "All kpoints" is kept; the flag is never reset, so a
	// second parse on the same instance keeps none.
	if (line.startsWith("All kpoints") && !caughtAllKpoint) {
	    ret = line;
	    caughtAllKpoint = true;
	}

	if (line.startsWith("!* oscillator")) {
	    ret = line;
	    caughtOsi = true;
	}

	if (line.startsWith("!* static")) {
	    ret = line;
	}

	return ret;


    }

    private Logger logger = Logger.getLogger(UvsorEpsilonReportGenerator.class.getName());
}
