/*
 * One recorded edit: either a cell snapshot, or an atom with its list index and a mode of REPLACE,
 * REMOVE or ADD. Only the cell constructor switches the kind to CELL, leaving index at zero and
 * mode at REPLACE.
 */
package ciss.phase_viewer.atomcoord;

class UndoRedoObject {
	static int REPLACE = 0;
	static int REMOVE = 1;
	static int ADD = 2;
	static int ATOM = 10;
	static int CELL = 11;

	// MemberFields:
	private Atom atom;

	private Cell cell;

	private int index;

	private int mode = REPLACE;

	private int atom_or_cell = ATOM;

	protected UndoRedoObject(Atom atom, int index, int mode) {
		this.atom = atom;
		this.index = index;
		this.mode = mode;
	}

	protected UndoRedoObject(Cell cell) {
		this.cell = cell;
		atom_or_cell = CELL;
	}

	protected void nullify() {
		atom = null;
		cell = null;
	}

	boolean isCell() {
		if (atom_or_cell == CELL)
			return true;
		return false;
	}

	Cell getCell() {
		return cell;
	}

	Atom getAtom() {
		return atom;
	}

	int getIndex() {
		return index;
	}

	int getMode() {
		return mode;
	}

	@Override
	public String toString() {
		// Any mode other than the three known values prints as an empty string.
		String smode = "";
		if (mode == REPLACE)
			smode = "REPLACE";
		else if (mode == REMOVE)
			smode = "REMOVE";
		else if (mode == ADD)
			smode = "ADD";
		return "atom: " + atom + " index: " + index + " mode: " + smode;
	}
}
