package ciss.phase_viewer.mainpanel;

import java.awt.Dimension;

import javax.swing.JInternalFrame;

/**
 * Internal frame of the main window. It puts itself on the desk and shows itself, so a caller
 * only creates it.
 */
public class InternalFrameChase extends JInternalFrame {

    public InternalFrameChase() {
	this("");
    }

    public InternalFrameChase(String title) {
	this(title, true, true, true, true, null);
    }

    public InternalFrameChase(String title, Dimension size) {
	this(title, true, true, true, true, size);
    }

    public InternalFrameChase(String title, boolean resizable, boolean closable, boolean maximizable) {
	this(title, resizable, closable, maximizable, false, null);
    }

    /**
     * @param size initial size, or null to leave the size to the subclass
     */
    public InternalFrameChase(String title, boolean resizable, boolean closable, boolean maximizable,
			      boolean iconifiable, Dimension size) {
	super(title, resizable, closable, maximizable, iconifiable);
	if (size != null) {
	    setSize(size);
	}
	addKeyListener(new InternalFrameKeyListener());
	Desk.getDesktop().add(this);
	setVisible(true);
    }
}
