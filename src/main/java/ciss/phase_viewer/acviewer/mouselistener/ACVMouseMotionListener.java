/*
 * Sends mouse press, drag and release events to the MouseMotionListenerAction that a
 * MouseMotionListenerManager picks for each event: a press calls init, a drag calls
 * processMouseDrag and a release calls finalize. Events with no matching action are logged at
 * debug level and dropped. Moving the mouse only moves keyboard focus to the canvas.
 */
package ciss.phase_viewer.acviewer.mouselistener;

import ciss.phase_viewer.acviewer.CoordsViewerInterface;
import ciss.phase_viewer.acviewer.MainPanel;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import org.apache.log4j.Logger;

public class ACVMouseMotionListener implements MouseMotionListener, MouseListener {

	/**
	 * MouseMotionListener for CoordsViewer.
	 */

	private Logger logger = Logger.getLogger(ACVMouseMotionListener.class.getName());
	/**
	 * Stored as the interface type, while mouseMoved casts it back to MainPanel to reach the
	 * canvas.
	 */
	private CoordsViewerInterface parent;
	private MouseMotionListenerManager manager;

	public ACVMouseMotionListener(MainPanel parent) {
		this.parent = parent;
		manager = new MouseMotionListenerManager(parent);
	}


/*
 * event occorred actions
 */
	public void mouseDragged(MouseEvent e) {
		MouseMotionListenerAction action = manager.getAction(e);
		if (action==null) {
			logger.debug("action for " + MouseEvent.getMouseModifiersText(e.getModifiersEx()) + " not implemented yet.");
			return;
		}
		action.processMouseDrag(e);
	}
	  
	/**
	 * Moving the pointer over the panel gives the 3D canvas keyboard focus, so key events go to it
	 * without a click first.
	 */
	public void mouseMoved(MouseEvent e) {
		((MainPanel)parent).getJCanvas3D().requestFocusInWindow();
	}

	public void mousePressed(MouseEvent e) {
		MouseMotionListenerAction action = manager.getAction(e);
		if (action==null) {
			logger.debug("action for " + MouseEvent.getMouseModifiersText(e.getModifiersEx()) + " not implemented yet.");
			return;
		}
		action.init(e);
	}

	public void mouseReleased(MouseEvent e) {
		// The action is looked up again from the release event, so finalize only runs if the
		// manager maps this event to an action too.
		MouseMotionListenerAction action = manager.getAction(e);
		if (action==null) {
			logger.debug("action for " + MouseEvent.getMouseModifiersText(e.getModifiersEx()) + " not implemented yet.");
			return;
		}
		action.finalize(e);
	}
	  
	public void mouseClicked(MouseEvent e) {
	}
	  
	public void mouseEntered(MouseEvent e) {
	}
	  
	public void mouseExited(MouseEvent e) {
	}

}
