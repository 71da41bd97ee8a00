package ciss.phase_viewer.mainpanel;

import ciss.phase_viewer.imageviewer.GraphicsPanel;

import java.awt.image.BufferedImage;

/**
 * Shows a screenshot as the glass pane of an inactive heavyweight frame. It is visible while it
 * is the frame's glass pane, and hidden again once it has been replaced.
 */
class DummyImage extends GraphicsPanel {

    DummyImage(BufferedImage image) {
	super(image);
    }

    public void addNotify() {
	super.addNotify();
	setVisible(true);
    }

    public void removeNotify() {
	super.removeNotify();
	setVisible(false);
    }
}
