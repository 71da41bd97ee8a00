package ciss.phase_viewer.primitiveguis.tableforinputinterface;

import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.inputinterface.InputInterfacePrimitiveEntry;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTableColumns;

import javax.swing.event.TableModelEvent;

import org.apache.log4j.Logger;

/**
 * A model that shows primitive entries of a block as a table, after the names its table spec
 * lists. Row oriented: a row per entry, its name in column 0 and the numbers of its vector value
 * in the columns after it (structure.unit_cell: a_vector, b_vector, c_vector). Otherwise one row,
 * column 0 empty and a column per entry after it (a, b, c, alpha, beta, gamma). A blank entry is
 * removed from the input.
 */
public class TableModelForNonTabularData extends TableModelForInputInterface {
    private static Logger logger = Logger.getLogger(TableModelForNonTabularData.class.getName());
    private String[] entries;
    private boolean rowOriented;
    /** whether a write was made while notification was off */
    private boolean pending = false;

    TableModelForNonTabularData(String[] specs, InputInterface ii, InputInterfaceTableColumns[] cols, int[] map, int columnIndex) {
	super(specs, ii, cols, map);
	entries = ii.getInputInterfaceTableSpecManager().getTableSpec(specs[0], columnIndex).getColumnNamesForNonTabularData();
	rowOriented = ii.getInputInterfaceTableSpecManager().getTableSpec(specs[0], columnIndex).isRowOriented();
    }

    private InputInterfacePrimitiveEntry entry(int i) {
	return inputInterface.getInputInterfacePrimitiveEntry(specs[0] + "." + entries[i]);
    }

    protected void load() {
	if (entries == null) return;
	loading = true;
	setRowCount(0);
	if (rowOriented) {
	    for (int r = 0; r < entries.length; r++) {
		String[] numbers = entry(r).getValue().trim().split("\\s+");
		String[] row = new String[map.length];
		for (int i = 0; i < map.length; i++) {
		    row[i] = map[i] == 0 ? entries[r] : map[i] <= numbers.length ? numbers[map[i] - 1] : "";
		}
		addRow(row);
	    }
	} else {
	    String[] row = new String[map.length];
	    for (int i = 0; i < map.length; i++) row[i] = map[i] == 0 ? "" : entry(map[i] - 1).getValue().trim();
	    addRow(row);
	}
	loading = false;
    }

    /**
     * Writes the entries whose values differ from the input's; once notification is on again
     * after a batch, all of them, so that the listeners hear of the batch.
     */
    protected void write(TableModelEvent e) {
	if (entries == null) return;
	boolean all = notify && pending;
	pending = false;
	for (int n = 0; n < entries.length; n++) {
	    InputInterfacePrimitiveEntry entry = entry(n);
	    String value = rowOriented ? vector(n, entry.getValue()) : column(n);
	    if (value == null || (value.equals(entry.getValue().trim()) && !all)) continue;
	    if (!notify) pending = true;
	    entry.setName(entries[n]);
	    entry.setValue(value);
	    if (value.length() == 0) {
		inputInterface.removeEntry(entry, this, notify);
	    } else {
		inputInterface.replaceEntry(entry, this, notify);
	    }
	}
    }

    /**
     * @return the numbers of row r; those of columns not shown are kept
     */
    private String vector(int r, String old) {
	String[] numbers = old.trim().split("\\s+");
	String[] value = new String[cols.length - 1];
	for (int k = 0; k < value.length; k++) value[k] = k < numbers.length ? numbers[k] : "";
	for (int i = 0; i < map.length; i++) {
	    if (map[i] > 0) value[map[i] - 1] = cell(r, i);
	}
	return String.join(" ", value).trim().replaceAll("\\s+", " ");
    }

    /**
     * @return the value of the column of entry n, or null if it is not shown
     */
    private String column(int n) {
	for (int i = 0; i < map.length; i++) {
	    if (map[i] == n + 1) return cell(0, i);
	}
	return null;
    }
}
