package ciss.phase_viewer.acviewer.mouselistener;

import ciss.phase_viewer.acviewer.MainPanel;

import java.awt.event.MouseEvent;

/**
 * Chooses the action of a mouse gesture when its button is pressed and keeps it until the button
 * is released, so drags and the release go to the same action (the release event no longer tells
 * which button was down). Left button: rotate (a click without a drag picks the atom under the
 * mouse); Shift+left: rectangle selection; right button: translate; middle button: zoom.
 */
public class MouseMotionListenerManager {
	private MainPanel parent;
	private MouseMotionListenerAction current;

	public MouseMotionListenerManager(MainPanel parent) {
		this.parent = parent;
	}

	/**
	 * @return the action of the gesture the event belongs to, or null if no button is down
	 */
	public MouseMotionListenerAction getAction(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			current = null;
			if (e.getButton() == MouseEvent.BUTTON1) {
				current = e.isShiftDown() ? new LeftClickAction(parent) : new RotateAction(parent);
			} else if (e.getButton() == MouseEvent.BUTTON3) {
				current = new TranslateAction(parent);
			} else if (e.getButton() == MouseEvent.BUTTON2) {
				current = new ZoomAction(parent);
			}
			return current;
		}
		MouseMotionListenerAction ret = current;
		if (e.getID() == MouseEvent.MOUSE_RELEASED) current = null;
		return ret;
	}
}
