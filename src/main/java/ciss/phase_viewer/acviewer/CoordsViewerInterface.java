package ciss.phase_viewer.acviewer;

/**
 * A viewer of atomic configurations: its scene, its configuration and its frame animation.
 */
public interface CoordsViewerInterface {

	/** @return the animation over the frames */
	public Animater getAssociatedAnimater();

	/** @return the scene (atoms, bonds, cell) */
	public Scene getScene();

	/** @return the configuration shown */
	public ConfigDataManager getCD();
}
