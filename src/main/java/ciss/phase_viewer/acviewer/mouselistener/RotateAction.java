/*
 * Handles a left-button gesture: each drag turns the scene by the pixel offset since the previous
 * event, and a release with no drag in between picks the closest geometry under the mouse and
 * passes its atom to the scene's atom group.
 */
package ciss.phase_viewer.acviewer.mouselistener;

import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomFilledCircle;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomSphere;

import com.sun.j3d.utils.picking.PickCanvas;
import com.sun.j3d.utils.picking.PickResult;

import java.awt.event.MouseEvent;

/**
 * Left drag: turns the scene, 0.01 rad per pixel. A click without a drag hands the atom under the
 * mouse to the scene (measure or selection).
 */
class RotateAction extends MouseMotionListenerAction {
	private int x, y;
	/**
	 * Set by any drag event, so a release after even one drag picks nothing.
	 */
	private boolean dragged;

	RotateAction(MainPanel parent) {
		super(parent);
	}

	void init(MouseEvent e) {
		x = e.getX();
		y = e.getY();
		dragged = false;
	}

	void processMouseDrag(MouseEvent e) {
		dragged = true;
		if (parent.getScene().getTGAtom().isRotationEnabled()) {
			// A drag of 30 px to the right passes 0.3 as the first angle.
			parent.rotate(0.01 * (e.getX() - x), 0.01 * (e.getY() - y));
		}
		// Updated even while rotation is disabled, so rotating again later starts from the current
		// position without a jump.
		x = e.getX();
		y = e.getY();
	}

	void finalize(MouseEvent e) {
		if (dragged) return;
		PickCanvas pick = new PickCanvas(parent.getCanvas(), parent.getRootBranch());
		pick.setMode(PickCanvas.GEOMETRY);
		pick.setShapeLocation(e.getX(), e.getY());
		PickResult r = pick.pickClosest();
		if (r == null) return;
		// An atom sphere is looked up as a primitive, while a filled circle is looked up as a
		// plain Shape3D.
		Object node = r.getNode(PickResult.PRIMITIVE);
		if (node instanceof AtomSphere) {
			parent.getScene().getTGAtom().atomClicked(((AtomSphere) node).getAtomObject());
			return;
		}
		node = r.getNode(PickResult.SHAPE3D);
		if (node instanceof AtomFilledCircle) {
			parent.getScene().getTGAtom().atomClicked(((AtomFilledCircle) node).getAtomObject());
		}
	}

	void processMouseMove(MouseEvent e) {}
}
