package ciss.phase_viewer.atomcoord;

import java.util.EventListener;

/**
 * Hears the atoms an AtomEditor applies.
 */
public interface AtomListener extends EventListener {

    /**
     * @param e the atom and its index: the row it replaces, or -1 for a new atom
     */
    public void atomStateChanged(AtomEvent e);
}
