/*
 * On Ctrl+A, flips the selection of every atom in the scene's atom group and logs how many atoms
 * became selected and how many were deselected. Nothing happens unless the panel implements
 * CoordsViewerInterface. The atom group is looked up once in the constructor and reused for each
 * key press.
 */
package ciss.phase_viewer.acviewer.keylistener;

import ciss.phase_viewer.acviewer.CoordsViewerInterface;
import ciss.phase_viewer.acviewer.J3DPanel;
import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomObject;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesListener;
import ciss.phase_viewer.settings.PropertiesManager;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import org.apache.log4j.Logger;

public class SelectAll implements KeyListener, PropertiesListener {

	private Logger logger = Logger.getLogger(SelectAll.class.getName());
	private J3DPanel parent;
	private TGAtom tgatom;

	public SelectAll(J3DPanel parent) {
		this.parent = parent;
		PropertiesManager.getGlobalProperties(PropertiesManager.PROPERTIES_ACV);
		GlobalProperties.addPropertiesListener(this);
		// tgatom stays null for other panels, but keyPressed returns early for them, so it is only
		// read after being assigned.
		if (parent instanceof CoordsViewerInterface) tgatom = ((CoordsViewerInterface)parent).getScene().getTGAtom();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent e) {}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent e) {}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent e) {
		if (!(parent instanceof CoordsViewerInterface))
			return;
		logger.debug("keyCode: " + e.getKeyCode());
		if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_A) {
			// ctrl+A
			AtomObject[] aobjs = tgatom.getAtomObjects();
			int nselec = 0, nnselec = 0;
			for (AtomObject aobj : aobjs) {
				// Each atom flips its own state, so Ctrl+A on a partly selected set inverts it
				// rather than selecting everything. A true result is counted as selected.
				boolean b = aobj.toggleSelected();
				if (b)
					nselec++;
				else
					nnselec++;
			}
			if (nselec > 0)
				logger.info("selected " + nselec + " atoms");
			if (nnselec > 0)
				logger.info("deselected " + nnselec + " atoms");
		}
	}

	/**
	 * Registered as a properties listener, but nothing here depends on properties.
	 */
	public void propertiesStored(GlobalProperties properties) {
	}
}
