package ciss.phase_viewer.common;

import java.util.StringTokenizer;

/**
 * Splits a density-of-states text file into column names and data rows through the OldOutputParser
 * callbacks.
 */
public class DosParser extends OldOutputParser {

	private int numRows;

	private int numColumns;

	private int numColumnsMax = 0;

	
	public DosParser(final String filename) {
		super(filename);
		addHeader("# filename: " + filename + CR);
		addHeader("# density of states ");
	}

	/**
	 * lines starting with "No" hold the column names, lines starting with
	 * "end" are skipped, all other lines are added as data rows.
	 */
	@Override
	public void parseString(final String str) {
		final StringTokenizer st = new StringTokenizer(str);
		String strdata = new String();
		boolean isData = false;
		numColumns = st.countTokens();
		// numColumnsMax only grows, so a shorter line later does not shrink the column count.
		if (numColumns >= numColumnsMax) {
			setNumColumns(numColumns);
			numColumnsMax = numColumns;
		}
		int i = 0;
		while (i < getNumColumns() && st.hasMoreTokens()) {
			strdata = st.nextToken();
			if (str.trim().startsWith("No")) {
				addColumnName(strdata);
				isData = false;
			} else if (str.toLowerCase().trim().startsWith("end")) {
				isData = false;
			} else {
				addDataColumn(strdata);
				isData = true;
			}
			++i;
		}
        // A row is added only if the last token read was data, so an empty line adds nothing.
        if (isData) {
			addDataRow();
        }
	}
}
