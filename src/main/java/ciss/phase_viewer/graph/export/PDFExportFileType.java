package ciss.phase_viewer.graph.export;

import ciss.phase_viewer.common.Drawable;

import java.awt.Dimension;
import java.io.OutputStream;

import org.freehep.graphicsio.AbstractVectorGraphicsIO;
import org.freehep.graphicsio.pdf.PDFGraphics2D;

/**
 * The PDF entry of the export dialog: the drawing as one PDF page.
 */
public class PDFExportFileType extends VectorGraphicsExportFileType {

	/**
	 * @param drawable what is exported
	 */
	public PDFExportFileType(Drawable drawable) {
		super(drawable);
	}

	public String getDescription() {return "Portable Document Format";}

	public String[] getExtensions() {return new String[] {"pdf"};}

	public String[] getMIMETypes() {return new String[] {"application/pdf"};}

	protected AbstractVectorGraphicsIO createGraphics(OutputStream os, Dimension size) {
		return new PDFGraphics2D(os, size);
	}
}
