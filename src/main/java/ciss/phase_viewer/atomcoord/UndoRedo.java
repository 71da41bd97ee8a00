package ciss.phase_viewer.atomcoord;

import java.util.Stack;

import org.apache.log4j.Logger;

/**
 * Keeps atom and cell edits as inverse entries: undoing an entry pushes the entry that redoes it,
 * and redoing pushes the entry that undoes it again.
 */
public class UndoRedo {
	private Logger logger = Logger.getLogger(UndoRedo.class.getName());
	private AtomList list;
	private Stack undoStack = new Stack();
	private Stack redoStack = new Stack();
	// empty if only one entry should be undone
	private Stack undoCount = new Stack();
	/**
	 * Holds one count per undo step, so a multi-entry step is redone in one call.
	 */
	private Stack redoCount = new Stack();

	public UndoRedo(AtomList list) {
		this.list = list;
	}

	protected void init() {
		undoStack = new Stack();
		redoStack = new Stack();
		undoCount = new Stack();
		redoCount = new Stack();
	}

	/**
	 * Stores the atom's getCopy() result rather than the live atom, so later edits to the atom
	 * don't alter the snapshot.
	 */
	protected void addEntry(Atom atom, int index, int mode) {
		Atom copy = null;
		if (atom != null)
			copy = atom.getCopy();
		UndoRedoObject uro = new UndoRedoObject(copy, index, mode);
		undoStack.push(uro);

		// after every addEntry the redo stack must be cleared
		redoStack.clear();
		// Counts belong to the redo entries, so they are cleared together.
		redoCount.clear();
		logger.debug("pushed: " + uro);
	}

	protected void addEntry(Cell cell) {
		Cell copy = null;
		if (cell != null)
			copy = cell.getCopy();
		UndoRedoObject uro = new UndoRedoObject(copy);
		undoStack.push(uro);

		// after every addEntry the redo stack must be cleared
		redoStack.clear();
		redoCount.clear();
	}

	/**
	 * Joins the next undo into one step of count entries; count must not exceed the entries on the
	 * undo stack or pop() throws.
	 */
	public void setUndoCount(int count) {
		undoCount.push(new Integer(count));
	}

	/**
	 * Every undone entry goes onto the redo stack, so all of them can be redone.
	 */
	protected boolean undoToFirstEntry() {
		if (undoStack.empty()) {
			logger.info("undo stack empty.");
			return false;
		}
		while (!undoStack.empty()) {
			this.undo();
		}

		return true;
	}

	/*
	 * 1.) pop entry from undo stack
	 */
	protected boolean undo() {
		if (undoStack.empty()) {
			logger.info("undo stack empty.");
			return false;
		}

		int count = 1;
		if (!undoCount.empty()) {
			count = ((Integer) undoCount.pop()).intValue();
		}

		// Popping and pushing one by one reverses the order, so redo replays the entries in their
		// original order.
		for (int i = 0; i < count; i++) {
			UndoRedoObject uro = (UndoRedoObject) undoStack.pop();
			redoStack.push(this.doIt(undoStack, uro));
		}
		// one undo means one redo
		redoCount.push(new Integer(count));

		return true;
	}

	protected boolean redo() {
		if (redoStack.empty()) {
			logger.info("redo stack empty.");
			return false;
		}
		int count = 1;
		if (!redoCount.empty()) {
			count = ((Integer) redoCount.pop()).intValue();
		}

		for (int i = 0; i < count; i++) {
			UndoRedoObject uro = (UndoRedoObject) redoStack.pop();
			undoStack.push(this.doIt(redoStack, uro));
		}
		// one redo means one undo
		undoCount.push(new Integer(count));
		return true;
	}

	/**
	 * 1.) get job from the param.uro and do that job! 2.) generate a new entry
	 * which undo the current task.
	 */
	private UndoRedoObject doIt(Stack stack, UndoRedoObject uro) {
		// doIt the cell:
		if (uro.isCell()) {
			Cell cell = uro.getCell();
			// Reads the current cell of the same scheme before overwriting it; the returned entry
			// puts it back.
			Cell tmpcell = list.getParent().getCell(cell.getCellScheme());
			list.getParent().setCell(cell, false);
			return new UndoRedoObject(tmpcell);
		}
		Atom atom = uro.getAtom();
		int index = uro.getIndex();
		int mode = uro.getMode();
		logger.debug("old UndoRedo: " + uro);
		// A null atom is treated like ADD: the atom at index is removed.
		if (atom == null || mode == UndoRedoObject.ADD) {
			list.removeAtomAt(index, false);
			UndoRedoObject newuro = new UndoRedoObject(atom, index,
					UndoRedoObject.REMOVE);
			logger.debug("new UndoRedoObject: " + newuro);
			return newuro;
		}

		int retmode = UndoRedoObject.ADD;
		Atom retAtom = null;
		if (mode == UndoRedoObject.REPLACE) {
			if (index < list.size()) {
				// Copies the atom about to be overwritten so the inverse REPLACE restores it.
				retAtom = list.get(index).getCopy();
				list.replaceAtomAt(index, atom, false);
				logger.debug("at doIt.REPLACE");
				retmode = UndoRedoObject.REPLACE;
			} else {
				// Past the end there is nothing to overwrite, so the atom is appended and the
				// inverse is ADD at the index it lands on.
				retAtom = atom;
				index = list.size();
				list.addAtom(atom, false);
				logger.debug("at doIt.REPLACE");
			}
		} else if (mode == UndoRedoObject.REMOVE) {			
			if (index < list.size()) {
				retAtom = atom;
				list.addAtomAt(index, atom, false);
				logger.debug("at doIt.REMOVE; index: " + index);
			} else {
				retAtom = atom;
				index = list.size();
				list.addAtom(atom, false);
				logger.debug("at doIt.REMOVE");
			}
		}
		UndoRedoObject newuro = new UndoRedoObject(retAtom, index, retmode);
		logger.debug("new UndoRedoObject: " + newuro);
		return newuro;
	}

	/**
	 * Leaves the stacks null; any later undo or redo throws NullPointerException.
	 */
	public void nullify() {
		while (!undoStack.empty()) {
			UndoRedoObject uro = (UndoRedoObject) undoStack.pop();
			uro.nullify();
		}
		undoStack = null;
		while (!redoStack.empty()) {
			UndoRedoObject uro = (UndoRedoObject) redoStack.pop();
			uro.nullify();
		}
		redoStack = null;
		list = null;
	}
}
