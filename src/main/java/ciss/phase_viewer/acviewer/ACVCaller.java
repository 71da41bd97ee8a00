package ciss.phase_viewer.acviewer;

import ciss.phase_viewer.atomcoord.AtomCoords;

/**
 * Who opened a viewer: the viewer hands edited coordinates back through save.
 */
public interface ACVCaller {

	/**
	 * Takes the coordinates edited in the viewer (cartesian, angstrom).
	 */
	public void save(AtomCoords coords);
}
