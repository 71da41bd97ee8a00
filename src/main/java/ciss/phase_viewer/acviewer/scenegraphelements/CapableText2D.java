package ciss.phase_viewer.acviewer.scenegraphelements;

import com.sun.j3d.utils.geometry.Text2D;

import javax.media.j3d.Shape3D;
import javax.vecmath.Color3f;

/**
 * A Text2D whose geometry and appearance can be read and changed after it is made, so they can be
 * reused in other shapes and recoloured.
 */
public class CapableText2D extends Text2D {

	public CapableText2D(String text, Color3f color, String fontName, int fontSize, int fontStyle) {
		super(text, color, fontName, fontSize, fontStyle);
		setCapability(Shape3D.ALLOW_GEOMETRY_READ);
		setCapability(Shape3D.ALLOW_APPEARANCE_READ);
		setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
	}
}
