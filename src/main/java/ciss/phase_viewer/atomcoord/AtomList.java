package ciss.phase_viewer.atomcoord;

import java.util.Vector;

/**
 * The atoms of a structure, in order. Edits made with record = true can be undone and redone
 * through the AtomCoords that holds the list.
 */
public class AtomList extends Vector<Atom> {
    private AtomCoords parent;
    private UndoRedo undoRedo = new UndoRedo(this);

    public AtomList() {
    }

    AtomList(AtomCoords parent) {
	this.parent = parent;
    }

    /**
     * @return the structure that holds this list
     */
    AtomCoords getParent() {
	return parent;
    }

    public UndoRedo getUndoRedo() {
	return undoRedo;
    }

    public int getNumAt() {
	return size();
    }

    public Atom getAtomAt(int i) {
	return get(i);
    }

    /**
     * Appends the atom, as a reader does: no undo entry.
     */
    public void addAtom(Atom atom) {
	addAtom(atom, false);
    }

    /**
     * Appends the atom.
     * @param record whether the addition can be undone
     */
    public void addAtom(Atom atom, boolean record) {
	add(atom);
	if (record) undoRedo.addEntry(atom, size() - 1, UndoRedoObject.ADD);
    }

    /**
     * Inserts the atom at the index.
     * @param record whether the insertion can be undone
     */
    public void addAtomAt(int index, Atom atom, boolean record) {
	add(index, atom);
	if (record) undoRedo.addEntry(atom, index, UndoRedoObject.ADD);
    }

    /**
     * @param record whether the removal can be undone
     * @return the removed atom
     */
    public Atom removeAtomAt(int index, boolean record) {
	Atom old = remove(index);
	if (record) undoRedo.addEntry(old, index, UndoRedoObject.REMOVE);
	return old;
    }

    /**
     * Puts the atom in place of the one at the index.
     * @param record whether the replacement can be undone
     */
    public void replaceAtomAt(int index, Atom atom, boolean record) {
	Atom old = set(index, atom);
	if (record) undoRedo.addEntry(old, index, UndoRedoObject.REPLACE);
    }
}
