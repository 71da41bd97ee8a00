/*
 * Paints the image at the top-left corner on each repaint; the preferred size taken from the image
 * lets a layout or scroll pane fit the panel to it.
 */
package ciss.phase_viewer.imageviewer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Panel showing one image at its natural size.
 */
public class GraphicsPanel extends JPanel {
    private BufferedImage image;

    public GraphicsPanel(BufferedImage image) {
	this.image = image;
	setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
    }

    protected void paintComponent(Graphics g) {
	// Fills the background first, so nothing of an earlier paint shows around the image.
	super.paintComponent(g);
	g.drawImage(image, 0, 0, null);
    }
}
