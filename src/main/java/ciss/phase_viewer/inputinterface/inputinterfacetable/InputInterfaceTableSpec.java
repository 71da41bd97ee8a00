package ciss.phase_viewer.inputinterface.inputinterfacetable;

import java.util.List;

import org.jdom.Element;

/**
 * How the GUI shows one table of the input: its columns and right-click menu. A non-tabular spec
 * shows primitive entries of a block as a table: a row-oriented one has a row per entry (the
 * numbers of a vector value across its columns), the other one row with a column per entry.
 */
public class InputInterfaceTableSpec {
    private String name;
    private int index;
    private boolean nonTabular;
    private boolean rowOriented;
    private String[] nonTabularNames;
    private InputInterfaceTableColumns[] columns;
    private RightClickItems[] rightClickItems;

    InputInterfaceTableSpec(Element table) {
	name = table.getAttributeValue("name");
	index = Integer.parseInt(table.getAttributeValue("index", "0"));
	nonTabular = "true".equals(table.getAttributeValue("nontabular"));
	rowOriented = "true".equals(table.getAttributeValue("row_oriented"));
	String entries = table.getAttributeValue("entries");
	if (entries != null) nonTabularNames = entries.trim().split("\\s+");
	List cols = table.getChildren("column");
	columns = new InputInterfaceTableColumns[cols.size()];
	for (int i = 0; i < columns.length; i++) {
	    columns[i] = new InputInterfaceTableColumns((Element) cols.get(i));
	}
	List items = table.getChildren("rightclick");
	if (!items.isEmpty()) {
	    rightClickItems = new RightClickItems[items.size()];
	    for (int i = 0; i < rightClickItems.length; i++) {
		rightClickItems[i] = new RightClickItems((Element) items.get(i));
	    }
	}
    }

    String getName() {
	return name;
    }

    int getIndex() {
	return index;
    }

    public InputInterfaceTableColumns[] getTableColumns() {
	return columns;
    }

    public boolean nonTabular() {
	return nonTabular;
    }

    public boolean isRowOriented() {
	return rowOriented;
    }

    /**
     * @return names of the entries that a non-tabular spec shows
     */
    public String[] getColumnNamesForNonTabularData() {
	return nonTabularNames;
    }

    /**
     * @return the right-click menu, or null for none
     */
    public RightClickItems[] getRightClickItems() {
	return rightClickItems;
    }
}
