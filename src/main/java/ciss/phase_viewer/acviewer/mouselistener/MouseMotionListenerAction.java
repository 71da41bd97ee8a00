package ciss.phase_viewer.acviewer.mouselistener;

import ciss.phase_viewer.acviewer.MainPanel;

import java.awt.event.MouseEvent;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;

/**
 * What a mouse gesture on the viewer does, from the press (init) over the drags to the release
 * (finalize).
 */
public abstract class MouseMotionListenerAction {
	/** the viewer acted on */
	protected MainPanel parent;

	public MouseMotionListenerAction(MainPanel parent) {
		this.parent = parent;
	}

	/** The button was pressed. */
	abstract void init(MouseEvent e);

	/** The mouse was dragged. */
	abstract void processMouseDrag(MouseEvent e);

	/** The button was released. */
	abstract void finalize(MouseEvent e);

	/** The mouse was moved without a button. */
	abstract void processMouseMove(MouseEvent e);

	/**
	 * @return the point of the image plate under the mouse, in virtual-world coordinates
	 */
	public static Point3d getCoordsFromMousePos(MainPanel parent, MouseEvent e) {
		Canvas3D canvas = parent.getCanvas();
		Point3d p = getCoordsFromMousePosPlat(parent, e);
		Transform3D t = new Transform3D();
		canvas.getImagePlateToVworld(t);
		t.transform(p);
		return p;
	}

	/**
	 * @return the point of the image plate under the mouse, in image-plate coordinates (metres)
	 */
	public static Point3d getCoordsFromMousePosPlat(MainPanel parent, MouseEvent e) {
		Point3d p = new Point3d();
		parent.getCanvas().getPixelLocationInImagePlate(e.getX(), e.getY(), p);
		return p;
	}
}
