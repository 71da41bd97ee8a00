package ciss.phase_viewer.graph.export;

import ciss.phase_viewer.common.Drawable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.freehep.util.export.ExportFileType;

/**
 * An export type of the freehep export dialog that draws a Drawable (or else paints the
 * component) into an image the size of the component and writes it through writeImage.
 */
public abstract class ImageExportFileType extends ExportFileType {
	private Drawable drawable;

	/**
	 * @param drawable what is drawn into the file
	 */
	public ImageExportFileType(Drawable drawable) {
		this.drawable = drawable;
	}

	/** Writes the drawn image into the stream. */
	protected abstract void writeImage(BufferedImage image, OutputStream os) throws IOException;

	public void exportToFile(OutputStream os, Component[] target, Component parent, Properties props, String creator) throws IOException {
		Component c = target[0];
		int w = Math.max(1, c.getWidth()), h = Math.max(1, c.getHeight());
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		if (drawable != null) drawable.draw(g, new Rectangle2D.Double(0, 0, w, h));
		else c.print(g);
		g.dispose();
		writeImage(image, os);
	}

	public void exportToFile(File file, Component[] target, Component parent, Properties props, String creator) throws IOException {
		try (OutputStream os = new FileOutputStream(file)) {
			exportToFile(os, target, parent, props, creator);
		}
	}
}
