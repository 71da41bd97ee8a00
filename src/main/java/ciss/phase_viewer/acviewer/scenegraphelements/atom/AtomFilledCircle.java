/*
 * Draws an atom as a flat disc in the z = 0 plane, built as a triangle fan around its local origin
 * and rotated about that origin to face the viewer; it keeps its atom so a picked disc leads back
 * to it.
 */
package ciss.phase_viewer.acviewer.scenegraphelements.atom;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.OrientedShape3D;
import javax.media.j3d.TriangleFanArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;

/**
 * An atom drawn as a filled disc that always faces the viewer.
 */
public class AtomFilledCircle extends OrientedShape3D {
	private static final int SEGMENTS = 32;
	private AtomObject atom;

	public AtomFilledCircle(AtomObject atom, float radius, Color3f color) {
		super();
		this.atom = atom;
		setAlignmentMode(OrientedShape3D.ROTATE_ABOUT_POINT);
		setRotationPoint(new Point3f(0f, 0f, 0f));
		// One fan of SEGMENTS + 2 vertices: the centre, then 33 rim points, the last at phi = 2π
		// repeating the first so the disc closes.
		TriangleFanArray fan = new TriangleFanArray(SEGMENTS + 2, TriangleFanArray.COORDINATES, new int[] {SEGMENTS + 2});
		fan.setCoordinate(0, new Point3f(0f, 0f, 0f));
		for (int i = 0; i <= SEGMENTS; i++) {
			double phi = 2 * Math.PI * i / SEGMENTS;
			fan.setCoordinate(i + 1, new Point3f((float) (radius * Math.cos(phi)), (float) (radius * Math.sin(phi)), 0f));
		}
		Appearance app = new Appearance();
		// Only a flat colour is set, with no Material, so the disc is not lit.
		app.setColoringAttributes(new ColoringAttributes(color, ColoringAttributes.FASTEST));
		setGeometry(fan);
		setAppearance(app);
	}

	/** @return the atom drawn */
	public AtomObject getAtomObject() {return atom;}
}
