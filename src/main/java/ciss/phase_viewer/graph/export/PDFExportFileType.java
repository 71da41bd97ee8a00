package ciss.phase_viewer.graph.export;

import ciss.phase_viewer.common.Drawable;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Exports a Drawable as a one-page PDF holding its image (JPEG) at 72 dpi.
 */
public class PDFExportFileType extends ImageExportFileType {

	public PDFExportFileType(Drawable drawable) {
		super(drawable);
	}

	public String getDescription() {return "Portable Document Format";}
	public String[] getExtensions() {return new String[] {"pdf"};}
	public String[] getMIMETypes() {return new String[] {"application/pdf"};}

	protected void writeImage(BufferedImage image, OutputStream os) throws IOException {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		int w = image.getWidth(), h = image.getHeight();
		String content = "q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<Integer> offsets = new ArrayList<Integer>();
		write(out, "%PDF-1.4\n");
		offsets.add(out.size());
		write(out, "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
		offsets.add(out.size());
		write(out, "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n");
		offsets.add(out.size());
		write(out, "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h
				+ "] /Resources << /XObject << /Im0 4 0 R >> >> /Contents 5 0 R >> endobj\n");
		offsets.add(out.size());
		write(out, "4 0 obj << /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
				+ " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.size() + " >>\nstream\n");
		jpeg.writeTo(out);
		write(out, "\nendstream endobj\n");
		offsets.add(out.size());
		write(out, "5 0 obj << /Length " + content.length() + " >>\nstream\n" + content + "\nendstream endobj\n");
		int xref = out.size();
		write(out, "xref\n0 6\n0000000000 65535 f \n");
		for (int off : offsets) write(out, String.format("%010d 00000 n \n", off));
		write(out, "trailer << /Size 6 /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
		out.writeTo(os);
	}

	private static void write(ByteArrayOutputStream out, String s) {
		out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
	}
}
