package ciss.phase_viewer.acviewer.colormap;

/**
 * Told when the colour map or its inversion is changed in a ColorMapPanel.
 */
public interface ColorMapChangeListener {

	/** @param event the map chosen and whether it is inverted */
	void colorMapChanged(ColorMapChangeEvent event);
}
