package ciss.phase_viewer.atomcoord;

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
}
