package ciss.phase_viewer.acviewer.colormap;

import javax.vecmath.Color3f;

/**
 * A map from a value in 0..1 to a colour. toString gives its name.
 */
public interface ColorMap {

	/**
	 * @param value a value in 0..1; values outside are taken as 0 or 1
	 * @param invert if true, the map is read from its other end (value 1 - value)
	 * @return the colour of the value
	 */
	Color3f getColor3f(float value, boolean invert);
}
