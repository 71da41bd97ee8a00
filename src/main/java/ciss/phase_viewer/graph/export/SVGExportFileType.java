package ciss.phase_viewer.graph.export;

import ciss.phase_viewer.common.Drawable;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * Exports a Drawable as an SVG file holding its image (PNG).
 */
public class SVGExportFileType extends ImageExportFileType {

	public SVGExportFileType(Drawable drawable) {
		super(drawable);
	}

	public String getDescription() {return "Scalable Vector Graphics";}
	public String[] getExtensions() {return new String[] {"svg"};}
	public String[] getMIMETypes() {return new String[] {"image/svg+xml"};}

	protected void writeImage(BufferedImage image, OutputStream os) throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		int w = image.getWidth(), h = image.getHeight();
		String svg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" width=\"" + w
				+ "\" height=\"" + h + "\">\n<image width=\"" + w + "\" height=\"" + h + "\" xlink:href=\"data:image/png;base64,"
				+ Base64.getEncoder().encodeToString(png.toByteArray()) + "\"/>\n</svg>\n";
		os.write(svg.getBytes(StandardCharsets.UTF_8));
	}
}
