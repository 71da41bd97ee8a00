package ciss.phase_viewer.common;

import ciss.phase_viewer.outputinterface.OutputData;
import ciss.phase_viewer.outputinterface.OutputParser;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * An OutputParser that hands each line to parseString, where a subclass picks column names and
 * data cells out of it. The file gives one table, named after the file, whose description is the
 * header text the subclass adds.
 */
public abstract class OldOutputParser extends OutputParser {
    private static Logger logger = Logger.getLogger(OldOutputParser.class.getName());

    /** line end of the header text */
    protected static final String CR = "\n";

    private StringBuffer header = new StringBuffer();
    private int numColumns = 0;
    private Vector<String> columnNames = new Vector<String>();
    private boolean inNames = false;
    private Vector<String> row = new Vector<String>();
    private Vector<String[]> rows = new Vector<String[]>();

    /**
     * @param fileName the file to read
     */
    public OldOutputParser(String fileName) {
	super(fileName);
    }

    /**
     * Reads one line of the file.
     */
    public abstract void parseString(String str);

    /**
     * @param text added to the description of the table
     */
    protected void addHeader(String text) {
	header.append(text);
    }

    protected void setNumColumns(int numColumns) {
	this.numColumns = numColumns;
    }

    protected int getNumColumns() {
	return numColumns;
    }

    /**
     * Adds the name of the next column. The names of one line replace those of an earlier line.
     */
    protected void addColumnName(String name) {
	if (!inNames) {
	    columnNames.clear();
	    inNames = true;
	}
	columnNames.add(name);
    }

    /**
     * Adds a cell to the row being read.
     */
    protected void addDataColumn(String value) {
	inNames = false;
	row.add(value);
    }

    /**
     * Ends the row being read.
     */
    protected void addDataRow() {
	inNames = false;
	rows.add(row.toArray(new String[0]));
	row.clear();
    }

    /**
     * Hands every line to parseString and makes the table: rows shorter than the widest are
     * filled with empty cells, and columns without a name are called "column N".
     */
    protected boolean parse() {
	if (reader == null) return false;
	rows.clear();
	row.clear();
	columnNames.clear();
	try {
	    String line;
	    while ((line = reader.readLine()) != null) {
		parseString(line);
	    }
	} catch (IOException e) {
	    logger.error("failed to read " + fileName + ": " + e.getMessage());
	    return false;
	}
	int ncol = Math.max(numColumns, columnNames.size());
	String[] idents = new String[ncol];
	for (int j = 0; j < ncol; j++) {
	    idents[j] = j < columnNames.size() ? columnNames.get(j) : "column " + (j + 1);
	}
	String[][] data = new String[rows.size()][ncol];
	for (int i = 0; i < data.length; i++) {
	    String[] r = rows.get(i);
	    for (int j = 0; j < ncol; j++) {
		data[i][j] = j < r.length ? r[j] : "";
	    }
	}
	OutputData out = new OutputData(new File(fileName).getName(), getClass().getSimpleName(), idents, data, header.toString());
	out.setFileName(fileName);
	addOutputData(out);
	return true;
    }
}
