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
import org.freehep.graphicsio.svg.SVGGraphics2D;
import org.freehep.util.export.ExportFileType;

/**
 * The SVG entry of the export dialog: the Drawable paints itself into FreeHEP's SVGGraphics2D, of
 * the size of the dialog's target component.
 */
public class SVGExportFileType extends ExportFileType {

	private static Logger logger = Logger.getLogger(SVGExportFileType.class.getName());

	private Drawable drawable;

	/**
	 * @param drawable what is exported
	 */
	public SVGExportFileType(Drawable drawable) {
		this.drawable = drawable;
	}

	public String getDescription() {return "Scalable Vector Graphics";}

	public String[] getExtensions() {return new String[] {"svg"};}

	public String[] getMIMETypes() {return new String[] {"image/svg+xml"};}

	/**
	 * Writes the drawing as an SVG image into the stream.
	 */
	public void exportToFile(OutputStream os, Component[] target, Component parent, Properties props,
			String creator) throws IOException {
		Dimension size = target[0].getSize();
		SVGGraphics2D g = new SVGGraphics2D(os, size);
		g.startExport();
		drawable.draw(g, new Rectangle2D.Double(0, 0, size.width, size.height));
		g.endExport();
		logger.info("exported svg");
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
