package ciss.phase_viewer.acviewer.vrml;

import ciss.phase_viewer.acviewer.J3DPanel;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.freehep.util.export.ExportFileType;

/**
 * The VRML entry of the export dialog: writes the panel's scene (its root branch) through
 * VRMLExporter as a VRML97 file.
 */
public class VRMLExportFileType extends ExportFileType {

	private static Logger logger = Logger.getLogger(VRMLExportFileType.class.getName());

	private J3DPanel panel;

	/**
	 * @param panel the panel whose scene is exported
	 */
	public VRMLExportFileType(J3DPanel panel) {
		this.panel = panel;
	}

	public String getDescription() {return "VRML97 world";}

	public String[] getExtensions() {return new String[] {"wrl"};}

	public String[] getMIMETypes() {return new String[] {"model/vrml"};}

	/**
	 * Writes the scene into the file; the target components (the captured image) are not used.
	 */
	public void exportToFile(File file, Component[] target, Component parent, Properties props, String creator)
			throws IOException {
		new VRMLExporter(panel).doExport(file);
	}

	/**
	 * Writes the scene into a temporary file and copies it into the stream.
	 */
	public void exportToFile(OutputStream os, Component[] target, Component parent, Properties props,
			String creator) throws IOException {
		File tmp = File.createTempFile("scene", ".wrl");
		try {
			exportToFile(tmp, target, parent, props, creator);
			Files.copy(tmp.toPath(), os);
		} finally {
			tmp.delete();
		}
		logger.debug("copied vrml into the stream");
	}
}
