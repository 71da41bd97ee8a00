package ciss.phase_viewer.inputinterface;

import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTable;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTableSpecManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Reads a PHASE input file into an InputInterface. The format: blocks "name{ ... }"; entries
 * "name = value [unit]", several to a line when separated by commas or blanks; in a block, a table
 * given by a "#tag col1 col2 ..." line and one row per line; "#units ..." and "#default name=value,
 * ..." lines (or such a directive after the "{" that opens its block); comments from "//" or "!" to
 * the end of the line, and other lines starting with "#".
 */
public class DataManager {
    private static Logger logger = Logger.getLogger(DataManager.class.getName());
    private String fileName;
    private InputInterfaceTableSpecManager specManager;
    private boolean strict;
    private InputInterface inputInterface;

    public DataManager(String fileName) {
	this(fileName, null, false);
    }

    /**
     * @param tableSpec table specifications of the GUI, or null
     * @param strict whether an input with an error gives an empty InputInterface rather than what
     * could be read
     */
    public DataManager(String fileName, URL tableSpec, boolean strict) {
	this.fileName = fileName;
	this.strict = strict;
	if (tableSpec != null) specManager = new InputInterfaceTableSpecManager(tableSpec);
	inputInterface = new InputInterface(fileName, specManager);
    }

    public InputInterface getInputInterface() {
	return inputInterface;
    }

    /**
     * Reads the file. A missing file leaves an empty InputInterface.
     * @return false if the file is missing or has an error (each is logged)
     */
    public boolean parse() {
	inputInterface = new InputInterface(fileName, specManager);
	if (!new File(fileName).isFile()) {
	    logger.warn("no input file " + fileName);
	    return false;
	}
	boolean ok;
	try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
	    ok = read(reader);
	} catch (IOException ioe) {
	    logger.error("failed to read " + fileName);
	    ok = false;
	}
	if (!ok && strict) inputInterface = new InputInterface(fileName, specManager);
	return ok;
    }

    private boolean read(BufferedReader reader) throws IOException {
	boolean ok = true;
	Deque<InputInterfaceBlock> open = new ArrayDeque<InputInterfaceBlock>();
	InputInterfaceBlock block = inputInterface.getRoot();
	String line;
	int lineNo = 0;
	while ((line = reader.readLine()) != null) {
	    lineNo++;
	    line = stripComment(line).trim();
	    int hash = line.indexOf('#');
	    String directive = hash > 0 && line.substring(0, hash).trim().endsWith("{") ? line.substring(hash) : null;
	    if (directive != null) line = line.substring(0, hash);
	    if (line.startsWith("#")) {
		directive(block, line);
		continue;
	    }
	    List<String> tokens = tokenize(line);
	    List<String> row = new ArrayList<String>();
	    for (int i = 0; i < tokens.size(); i++) {
		String t = tokens.get(i);
		String next = i + 1 < tokens.size() ? tokens.get(i + 1) : "";
		if (t.equals("}")) {
		    ok &= addRow(block, row, lineNo);
		    row.clear();
		    if (open.isEmpty()) {
			logger.error(fileName + ":" + lineNo + ": } without a block");
			ok = false;
		    } else {
			block = open.pop();
		    }
		} else if (next.equals("{")) {
		    open.push(block);
		    block = block.getBlock(t, true);
		    i++;
		} else if (next.equals("=")) {
		    i = entry(block, tokens, i) - 1;
		} else if (!t.equals(",")) {
		    row.add(t);
		}
	    }
	    ok &= addRow(block, row, lineNo);
	    if (directive != null) directive(block, directive);
	}
	if (!open.isEmpty()) {
	    logger.error(fileName + ": block " + block.getFullName() + " is not closed");
	    ok = false;
	}
	return ok;
    }

    /**
     * Reads "name = value [unit]" from tokens[i]; the value runs to a comma, a brace, the next
     * "name =" or the end of the line. A last word after numbers is the unit.
     * @return index of the token after the entry
     */
    private int entry(InputInterfaceBlock block, List<String> tokens, int i) {
	String name = tokens.get(i);
	int j = i + 2;
	List<String> value = new ArrayList<String>();
	while (j < tokens.size() && !tokens.get(j).equals(",") && !tokens.get(j).equals("}") && !tokens.get(j).equals("{")
	       && !(j + 1 < tokens.size() && tokens.get(j + 1).equals("="))) {
	    value.add(tokens.get(j++));
	}
	String unit = "";
	if (value.size() >= 2 && isNumber(value.get(0)) && !isNumber(value.get(value.size() - 1))) {
	    unit = value.remove(value.size() - 1);
	}
	InputInterfacePrimitiveEntry e = block.getEntry(name);
	e.setValue(String.join(" ", value));
	e.setUnit(unit);
	return j;
    }

    /**
     * Adds a row to the block's table; cells it lacks are taken from the "#default" line.
     * @return false if the row still lacks cells (they are left empty)
     */
    private boolean addRow(InputInterfaceBlock block, List<String> row, int lineNo) {
	if (row.isEmpty()) return true;
	InputInterfaceTable table = block.getTable();
	String[] ids = table.getColumnIdentifiers();
	if (ids.length == 0) {
	    logger.error(fileName + ":" + lineNo + ": a table row without a #tag line in " + block.getFullName());
	    return false;
	}
	Map<String, String> defaults = defaults(block.getDefaults());
	String[] cells = new String[ids.length];
	boolean ok = true;
	for (int c = 0; c < ids.length; c++) {
	    cells[c] = c < row.size() ? row.get(c) : defaults.get(ids[c].toLowerCase());
	    if (cells[c] == null) {
		cells[c] = "";
		ok = false;
	    }
	}
	if (!ok) logger.error(fileName + ":" + lineNo + ": too few cells in a row of " + block.getFullName());
	table.insertTableDataRow(cells, table.getTableData().size());
	return ok;
    }

    private void directive(InputInterfaceBlock block, String line) {
	String[] parts = line.split("\\s+", 2);
	String rest = parts.length > 1 ? parts[1].trim() : "";
	if (parts[0].equalsIgnoreCase("#tag")) {
	    block.getTable().setTableIdentifiers(rest.split("[\\s,]+"));
	} else if (parts[0].equalsIgnoreCase("#units")) {
	    block.getEntry("units").setUnit(rest);
	} else if (parts[0].equalsIgnoreCase("#default")) {
	    block.setDefaults(rest);
	}
    }

    /**
     * @return the "name=value" pairs of a "#default" line, by lower-case name
     */
    private static Map<String, String> defaults(String text) {
	Map<String, String> ret = new HashMap<String, String>();
	if (text == null) return ret;
	List<String> tokens = tokenize(text);
	for (int i = 0; i + 2 < tokens.size(); i++) {
	    if (tokens.get(i + 1).equals("=")) ret.put(tokens.get(i).toLowerCase(), tokens.get(i + 2));
	}
	return ret;
    }

    private static String stripComment(String line) {
	boolean quoted = false;
	for (int i = 0; i < line.length(); i++) {
	    char c = line.charAt(i);
	    if (c == '"') quoted = !quoted;
	    if (!quoted && (c == '!' || line.startsWith("//", i))) return line.substring(0, i);
	}
	return line;
    }

    /**
     * Splits a line into words, quoted strings (kept with their quotes) and the signs = , { }.
     */
    private static List<String> tokenize(String line) {
	List<String> tokens = new ArrayList<String>();
	StringBuilder word = new StringBuilder();
	boolean quoted = false;
	for (char c : line.toCharArray()) {
	    if (c == '"') quoted = !quoted;
	    if (!quoted && (Character.isWhitespace(c) || "=,{}".indexOf(c) >= 0)) {
		if (word.length() > 0) tokens.add(word.toString());
		word.setLength(0);
		if (!Character.isWhitespace(c)) tokens.add(String.valueOf(c));
	    } else {
		word.append(c);
	    }
	}
	if (word.length() > 0) tokens.add(word.toString());
	return tokens;
    }

    /**
     * @return whether the word is a number of the input file format, Fortran exponents (1.0d-5)
     * included
     */
    public static boolean isNumber(String word) {
	return Utils.isNumber(word.replace('d', 'e').replace('D', 'e'));
    }
}
