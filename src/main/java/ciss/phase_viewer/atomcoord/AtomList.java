package ciss.phase_viewer.atomcoord;

import java.util.Vector;

/**
 * The atoms of a structure, in order.
 */
public class AtomList extends Vector<Atom> {

    public int getNumAt() {
	return size();
    }

    public Atom getAtomAt(int i) {
	return get(i);
    }
}
