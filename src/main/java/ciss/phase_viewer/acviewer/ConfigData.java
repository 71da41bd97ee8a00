package ciss.phase_viewer.acviewer;

/**
 * Something drawn from the configuration of a viewer, told when the configuration changes
 * (ConfigDataManager.register).
 */
public interface ConfigData {

	/** The configuration changed. */
	public void configDataUpdate();

	/**
	 * The configuration changed.
	 *
	 * @param rescaleOnUpdate whether the scene scale changed too
	 * @param e what changed
	 */
	public void configDataUpdate(boolean rescaleOnUpdate, ConfigDataUpdateEvent e);

	/** @return whether this wants to hear of changes */
	public boolean needsUpdate();
}
