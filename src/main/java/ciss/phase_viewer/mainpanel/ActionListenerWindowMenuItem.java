package ciss.phase_viewer.mainpanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;

import org.apache.log4j.Logger;

/**
 * Item of the Window menu: choosing it brings its frame to the front and selects it.
 */
class ActionListenerWindowMenuItem implements ActionListener {
    private static Logger logger = Logger.getLogger(ActionListenerWindowMenuItem.class.getName());
    private JInternalFrame frame;

    protected ActionListenerWindowMenuItem(JInternalFrame frame) {
	this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
	try {
	    frame.setIcon(false);
	    frame.setSelected(true);
	} catch (PropertyVetoException pve) {
	    logger.debug("frame refused: " + pve.getMessage());
	}
	frame.moveToFront();
    }

    /**
     * Selects the frame if it is not selected, and deselects it otherwise.
     */
    protected static void toggleSelection(JInternalFrame frame) {
	try {
	    frame.setSelected(!frame.isSelected());
	} catch (PropertyVetoException pve) {
	    logger.debug("frame refused: " + pve.getMessage());
	}
    }
}
