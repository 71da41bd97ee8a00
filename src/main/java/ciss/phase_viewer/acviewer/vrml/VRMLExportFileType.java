package ciss.phase_viewer.acviewer.vrml;

import ciss.phase_viewer.acviewer.J3DPanel;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.freehep.util.export.ExportFileType;

/**
 * Export type of the freehep export dialog that writes a panel's scene as VRML97 (VRMLExporter).
 */
public class VRMLExportFileType extends ExportFileType {
	private J3DPanel panel;

	public VRMLExportFileType(J3DPanel panel) {
		this.panel = panel;
	}

	public String getDescription() {return "VRML97";}
	public String[] getExtensions() {return new String[] {"wrl"};}
	public String[] getMIMETypes() {return new String[] {"model/vrml"};}

	public void exportToFile(File file, Component[] target, Component parent, Properties props, String creator) throws IOException {
		new VRMLExporter(panel).doExport(file);
	}

	public void exportToFile(OutputStream os, Component[] target, Component parent, Properties props, String creator) throws IOException {
		File tmp = File.createTempFile("scene", ".wrl");
		try {
			new VRMLExporter(panel).doExport(tmp);
			Files.copy(tmp.toPath(), os);
		} finally {
			tmp.delete();
		}
	}
}
