package ciss.phase_viewer.atomcoord;

import ciss.phase_viewer.common.TaggedString;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTable;

/**
 * An atomic structure: its cell, in both schemes, and its atoms.
 */
public class AtomCoords {
    private Cell[] cells = new Cell[2];
    private AtomList atomList = new AtomList();

    /**
     * Sets the cell in its scheme; the other scheme is dropped until convertCell.
     */
    public void setCell(Cell cell) {
	cells = new Cell[2];
	cells[cell.getCellScheme()] = cell;
    }

    /**
     * Makes the cell of the given scheme from the other one.
     * @return false if there is no cell
     */
    public boolean convertCell(int scheme) {
	Cell other = cells[1 - scheme];
	if (cells[scheme] == null && other == null) return false;
	if (cells[scheme] == null) cells[scheme] = other.convert();
	return true;
    }

    /**
     * @return the cell of the scheme, or null
     */
    public Cell getCell(int scheme) {
	return cells[scheme];
    }

    /**
     * @return the cells, of scheme 0 and 1
     */
    public Cell[] getCell() {
	return cells;
    }

    public AtomList getAtomList() {
	return atomList;
    }

    public int getNumAt() {
	return atomList.getNumAt();
    }

    /**
     * Takes the atoms from an atom table of the input: element, rx, ry and rz, and the other
     * columns as the atoms' properties.
     * @param tag full name of the table, such as "structure.atom_list.atoms"
     */
    public void inputInterface2AtomCoords(InputInterface ii, String tag) {
	InputInterfaceTable table = ii.getInputInterfaceTable(tag);
	String[] ids = table.getColumnIdentifiers();
	int[] pos = {table.getIndexFor("rx"), table.getIndexFor("ry"), table.getIndexFor("rz")};
	int element = table.getIndexFor("element");
	atomList.clear();
	for (Object o : table.getTableData()) {
	    String[] row = (String[]) o;
	    TaggedString[] auxil = new TaggedString[ids.length];
	    for (int i = 0; i < ids.length; i++) auxil[i] = new TaggedString(ids[i], row[i]);
	    String[] xyz = new String[3];
	    for (int i = 0; i < 3; i++) xyz[i] = pos[i] < 0 ? "0" : row[pos[i]];
	    atomList.add(new Atom(element < 0 ? "" : row[element], xyz, auxil));
	}
    }
}
