/*
 * Carries an atom together with an integer index; toString prints the index followed by the atom's
 * own text.
 */
package ciss.phase_viewer.atomcoord;

import org.apache.log4j.Logger;

/**
 * Atom Event. 
 */
public class AtomEvent {
	private Logger logger = Logger.getLogger(AtomEvent.class.getName());
	
	private Atom atom;
	private int atomIndex;
	public AtomEvent(Atom atom, int atomIndex) {
		this.atom = atom;
		this.atomIndex = atomIndex;
	}
	
	public Atom getAtom(){
		return this.atom;
	}
	
	public int getIndex(){
		return this.atomIndex;
	}

	public String toString(){
		return "atom no. "+atomIndex+" : "+atom;
	}
}
