package ciss.phase_viewer.plugins.projectmanipulator.phase.resultsviewerpanel.parsers;

import ciss.phase_viewer.outputinterface.OutputData;
import ciss.phase_viewer.outputinterface.OutputParser;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Reads a trajectory file (F_DYNM) into a table with one row per atom and frame: frame, atom,
 * x, y, z and the force fx, fy, fz where the file has it. '#' lines are the header (natm comes
 * from "ntyp = .. natm = .."); a frame ends after natm atom lines; "cps" lines are skipped.
 */
public class DynmParser extends OutputParser {
    private static Logger logger = Logger.getLogger(DynmParser.class.getName());
    private static final String[] IDENTS = {"frame", "atom", "x", "y", "z", "fx", "fy", "fz"};

    /**
     * @param fileName the trajectory file
     */
    public DynmParser(String fileName) {
	super(fileName);
    }

    /**
     * Fails on an atom line before natm is known or with fewer than 4 values.
     */
    protected boolean parse() {
	if (reader == null) return false;
	Vector<String[]> rows = new Vector<String[]>();
	StringBuffer header = new StringBuffer();
	int natm = -1;
	int natmNow = 0;
	int frame = 0;
	try {
	    String line;
	    while ((line = reader.readLine()) != null) {
		String str = line.trim();
		if (str.startsWith("#")) {
		    header.append(str).append("\n");
		    String data = str.substring(1).trim();
		    if (data.startsWith("ntyp")) {
			String[] parts = data.split("=");
			natm = Integer.parseInt(parts[parts.length - 1].trim());
		    }
		    continue;
		}
		if (str.length() == 0 || str.startsWith("cps")) continue;
		String[] tokens = str.split("\\s+");
		if (natm <= 0 || tokens.length < 4) {
		    logger.error("invalid atom line " + reader.getLineNumber() + " of " + fileName);
		    return false;
		}
		String[] row = new String[IDENTS.length];
		row[0] = String.valueOf(frame);
		for (int i = 0; i < IDENTS.length - 1; i++) {
		    row[i + 1] = i < tokens.length ? tokens[i] : "";
		}
		rows.add(row);
		if (++natmNow == natm) {
		    natmNow = 0;
		    frame++;
		}
	    }
	} catch (IOException | NumberFormatException e) {
	    logger.error("failed to read " + fileName + ": " + e.getMessage());
	    return false;
	}
	OutputData out = new OutputData(new File(fileName).getName(), "trajectory", IDENTS,
					rows.toArray(new String[rows.size()][]), header.toString());
	out.setFileName(fileName);
	addOutputData(out);
	return true;
    }
}
