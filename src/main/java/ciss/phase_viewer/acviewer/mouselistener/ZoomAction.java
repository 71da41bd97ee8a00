package ciss.phase_viewer.acviewer.mouselistener;

import ciss.phase_viewer.acviewer.MainPanel;

import java.awt.event.MouseEvent;

/**
 * Middle drag: dragging up enlarges the scene, dragging down shrinks it (1 % per pixel).
 */
class ZoomAction extends MouseMotionListenerAction {
	private int y;

	ZoomAction(MainPanel parent) {
		super(parent);
	}

	void init(MouseEvent e) {
		y = e.getY();
	}

	void processMouseDrag(MouseEvent e) {
		parent.zoom(Math.pow(1.01, y - e.getY()));
		y = e.getY();
	}

	void finalize(MouseEvent e) {}

	void processMouseMove(MouseEvent e) {}
}
