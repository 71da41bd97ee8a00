package ciss.phase_viewer.acviewer.colormap;

import java.util.EventObject;

/**
 * A change of the colour map or of its inversion.
 */
public class ColorMapChangeEvent extends EventObject {

	private ColorMap colorMap;
	private boolean invert;

	/**
	 * @param source the panel the change was made in
	 * @param colorMap the map now chosen
	 * @param invert whether it is read inverted
	 */
	public ColorMapChangeEvent(Object source, ColorMap colorMap, boolean invert) {
		super(source);
		this.colorMap = colorMap;
		this.invert = invert;
	}

	/** @return the map now chosen */
	public ColorMap getColorMap() {
		return colorMap;
	}

	/** @return whether the map is read inverted */
	public boolean invert() {
		return invert;
	}
}
