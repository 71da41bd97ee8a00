package ciss.phase_viewer.graph.export;

import ciss.phase_viewer.common.Drawable;

import java.awt.Dimension;
import java.io.OutputStream;

import org.freehep.graphicsio.AbstractVectorGraphicsIO;
import org.freehep.graphicsio.svg.SVGGraphics2D;

/**
 * The SVG entry of the export dialog: the drawing as an SVG image.
 */
public class SVGExportFileType extends VectorGraphicsExportFileType {

	/**
	 * @param drawable what is exported
	 */
	public SVGExportFileType(Drawable drawable) {
		super(drawable);
	}

	public String getDescription() {return "Scalable Vector Graphics";}

	public String[] getExtensions() {return new String[] {"svg"};}

	public String[] getMIMETypes() {return new String[] {"image/svg+xml"};}

	protected AbstractVectorGraphicsIO createGraphics(OutputStream os, Dimension size) {
		return new SVGGraphics2D(os, size);
	}
}
