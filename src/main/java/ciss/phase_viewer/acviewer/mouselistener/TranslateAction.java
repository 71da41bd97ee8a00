package ciss.phase_viewer.acviewer.mouselistener;

import ciss.phase_viewer.acviewer.MainPanel;

import java.awt.event.MouseEvent;

import javax.vecmath.Point3d;

/**
 * Right drag: moves the scene with the mouse in the plane of the screen.
 */
class TranslateAction extends MouseMotionListenerAction {
	private Point3d last;

	TranslateAction(MainPanel parent) {
		super(parent);
	}

	void init(MouseEvent e) {
		last = getCoordsFromMousePos(parent, e);
	}

	void processMouseDrag(MouseEvent e) {
		Point3d p = getCoordsFromMousePos(parent, e);
		parent.translate(p.x - last.x, p.y - last.y);
		last = p;
	}

	void finalize(MouseEvent e) {}

	void processMouseMove(MouseEvent e) {}
}
