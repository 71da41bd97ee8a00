package ciss.phase_viewer.graph.export;

import ciss.phase_viewer.common.Drawable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.freehep.graphicsio.AbstractVectorGraphicsIO;
import org.freehep.util.export.ExportFileType;

/**
 * An entry of the export dialog whose Drawable paints itself into one of FreeHEP's vector
 * Graphics2D, of the size of the dialog's target component.
 */
public abstract class VectorGraphicsExportFileType extends ExportFileType {

	private static Logger logger = Logger.getLogger(VectorGraphicsExportFileType.class.getName());

	private Drawable drawable;

	/**
	 * @param drawable what is exported
	 */
	protected VectorGraphicsExportFileType(Drawable drawable) {
		this.drawable = drawable;
	}

	/**
	 * @return the Graphics2D that writes this format into the stream
	 */
	protected abstract AbstractVectorGraphicsIO createGraphics(OutputStream os, Dimension size);

	/**
	 * Writes the drawing into the stream.
	 */
	public void exportToFile(OutputStream os, Component[] target, Component parent, Properties props,
			String creator) throws IOException {
		Dimension size = target[0].getSize();
		AbstractVectorGraphicsIO g = createGraphics(os, size);
		g.startExport();
		drawable.draw(g, new Rectangle2D.Double(0, 0, size.width, size.height));
		g.endExport();
		logger.info("exported " + getExtensions()[0]);
	}

	public void exportToFile(File file, Component[] target, Component parent, Properties props, String creator)
			throws IOException {
		OutputStream os = new FileOutputStream(file);
		try {
			exportToFile(os, target, parent, props, creator);
		} finally {
			os.close();
		}
	}
}
