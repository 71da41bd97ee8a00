package ciss.phase_viewer.mainpanel;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Shows a screenshot as the glass pane of an inactive heavyweight frame. It is visible while it
 * is the frame's glass pane, and hidden again once it has been replaced.
 */
class DummyImage extends JComponent {
    private BufferedImage image;

    DummyImage(BufferedImage image) {
	this.image = image;
	setOpaque(true);
    }

    public void addNotify() {
	super.addNotify();
	setVisible(true);
    }

    public void removeNotify() {
	super.removeNotify();
	setVisible(false);
    }

    protected void paintComponent(Graphics g) {
	g.drawImage(image, 0, 0, null);
    }
}
