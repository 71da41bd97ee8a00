package ciss.phase_viewer.acviewer;

/**
 * What changed in a viewer's configuration.
 */
public class ConfigDataUpdateEvent {
	/** Atom positions (or the frame) changed. */
	public static final int ATOMS_CHANGED = 0;
	/** The cell changed. */
	public static final int CELL_CHANGED = 1;
	/** The atoms were added or removed. */
	public static final int NUM_ATOMS_CHANGED = 2;

	private int type;

	/**
	 * @param type ATOMS_CHANGED, CELL_CHANGED or NUM_ATOMS_CHANGED
	 */
	public ConfigDataUpdateEvent(int type) {
		this.type = type;
	}

	/** @return ATOMS_CHANGED, CELL_CHANGED or NUM_ATOMS_CHANGED */
	public int getType() {
		return type;
	}
}
