package ciss.phase_viewer.inputinterface.inputinterfacetable;

import java.util.Vector;

/**
 * The table of a block: column identifiers (its "#tag" line) and rows of cells.
 */
public class InputInterfaceTable {
    private String[] identifiers = new String[0];
    private Vector<String[]> data = new Vector<String[]>();

    public String[] getColumnIdentifiers() {
	return identifiers;
    }

    public void setTableIdentifiers(String[] identifiers) {
	this.identifiers = identifiers;
    }

    /**
     * @return index of the column, or -1 if the table has none of that name
     */
    public int getIndexFor(String identifier) {
	for (int i = 0; i < identifiers.length; i++) {
	    if (identifiers[i].equalsIgnoreCase(identifier)) return i;
	}
	return -1;
    }

    /**
     * @return the rows, each a String[] in the order of the column identifiers
     */
    public Vector getTableData() {
	return data;
    }

    /**
     * Starts a new, empty set of rows; rows taken with getTableData before stay as they were.
     */
    public void initializeData() {
	data = new Vector<String[]>();
    }

    /**
     * Inserts a row at the given index, or at the end if the index lies past it.
     */
    public void insertTableDataRow(String[] row, int index) {
	data.insertElementAt(row, Math.min(index, data.size()));
    }

    /**
     * Inserts a row whose cells are given for the named columns. A table without columns takes
     * these; a column it lacks is added, with empty cells in the other rows.
     */
    public void insertTableDataRow(String[] rowIdentifiers, String[] row, int index) {
	if (identifiers.length == 0) identifiers = rowIdentifiers.clone();
	for (String id : rowIdentifiers) {
	    if (getIndexFor(id) >= 0) continue;
	    String[] ids = new String[identifiers.length + 1];
	    System.arraycopy(identifiers, 0, ids, 0, identifiers.length);
	    ids[identifiers.length] = id;
	    identifiers = ids;
	    for (int r = 0; r < data.size(); r++) {
		String[] cells = new String[identifiers.length];
		System.arraycopy(data.get(r), 0, cells, 0, identifiers.length - 1);
		cells[identifiers.length - 1] = "";
		data.set(r, cells);
	    }
	}
	String[] cells = new String[identifiers.length];
	java.util.Arrays.fill(cells, "");
	for (int i = 0; i < rowIdentifiers.length; i++) {
	    cells[getIndexFor(rowIdentifiers[i])] = row[i];
	}
	insertTableDataRow(cells, index);
    }

    public InputInterfaceTable copy() {
	InputInterfaceTable t = new InputInterfaceTable();
	t.identifiers = identifiers.clone();
	for (String[] row : data) t.data.add(row.clone());
	return t;
    }
}
