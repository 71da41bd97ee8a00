/*
 * Maps key presses to frame navigation on the parent's Animater: single steps, jumps to the first
 * or last frame, multi-frame jumps, and doAnim on Space. The listener registers with
 * GlobalProperties, so the jump size is read at construction and read again each time properties
 * are stored.
 */
package ciss.phase_viewer.acviewer.keylistener;

import ciss.phase_viewer.acviewer.Animater;
import ciss.phase_viewer.acviewer.CoordsViewerInterface;
import ciss.phase_viewer.acviewer.J3DPanel;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesListener;
import ciss.phase_viewer.settings.PropertiesManager;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import org.apache.log4j.Logger;

public class AnimKeyListener implements KeyListener, PropertiesListener {

	private Logger logger = Logger.getLogger(AnimKeyListener.class.getName());
	private J3DPanel parent;
	private Animater anim;
	/**
	 * Frames moved by PageUp/PageDown and Ctrl+B/Ctrl+F. It stays 5 until keylistener_frame_skip
	 * parses as an integer.
	 */
	private int skip = 5;

	public AnimKeyListener(J3DPanel parent) {
		this.parent = parent;
		PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_ACV);
		GlobalProperties.addPropertiesListener(this);
		// The parent must implement CoordsViewerInterface, or this cast throws ClassCastException.
		this.anim = ((CoordsViewerInterface)parent).getAssociatedAnimater();
		try {
			// A missing or non-numeric value makes parseInt throw, and the empty catch then keeps
			// the default.
			skip = Integer.parseInt(PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_ACV).getProperty("keylistener_frame_skip"));
		} catch (Exception e) {}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent e) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent e) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent e) {
		logger.debug("keyCode: " + e.getKeyCode());
		// Branches are tried in order and the first match wins; for example, Ctrl+0 still reaches
		// firstFrame because only Shift excludes the 0 key.
		if (e.getKeyCode() == KeyEvent.VK_OPEN_BRACKET || e.getKeyCode() == KeyEvent.VK_P) {
			anim.previousFrame();
		} else if (e.getKeyCode() == KeyEvent.VK_CLOSE_BRACKET || e.getKeyCode() == KeyEvent.VK_N) {
			anim.nextFrame();
		} else if (e.getKeyCode() == KeyEvent.VK_END || (e.getKeyCode() == KeyEvent.VK_4 && e.isShiftDown())) {
			anim.lastFrame();
		} else if (e.getKeyCode() == KeyEvent.VK_HOME || (e.getKeyCode() == KeyEvent.VK_0 && !e.isShiftDown())) {
			anim.firstFrame();
		} else if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN || (e.getKeyCode() == KeyEvent.VK_F && e.isControlDown())) {
			anim.nextFrame(skip);
		} else if (e.getKeyCode() == KeyEvent.VK_PAGE_UP || (e.getKeyCode() == KeyEvent.VK_B && e.isControlDown())) {
			anim.previousFrame(skip);
		} else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
			anim.doAnim();
		}
	}

	public void propertiesStored(GlobalProperties properties) {
		try {
			// Same parse as in the constructor; a bad value leaves the previous skip in place.
			this.skip = Integer.parseInt(properties.getProperty("keylistener_frame_skip"));
			logger.debug("'skip' update : " + this.skip);
		} catch (Exception e) {}
	}
}
