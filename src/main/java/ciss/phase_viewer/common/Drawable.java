package ciss.phase_viewer.common;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Something that paints itself into a Graphics2D, e.g. for an export to a vector file.
 */
public interface Drawable {

	/**
	 * Paints this object.
	 *
	 * @param g2d the graphics to paint into
	 * @param rec the area given to the drawing
	 */
	public void draw(Graphics2D g2d, Rectangle2D rec);
}
