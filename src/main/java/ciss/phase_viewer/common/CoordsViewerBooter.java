package ciss.phase_viewer.common;

import ciss.phase_viewer.acviewer.ACVData;
import ciss.phase_viewer.acviewer.MainPanel;

import org.apache.log4j.Logger;

/**
 * Opens a viewer of atomic configurations on an ACVData. Viewer 0 is the built-in 3-D viewer;
 * viewer 1 ("BioStationViewer") is an outside program that is not part of this program.
 */
public class CoordsViewerBooter {
	private static Logger logger = Logger.getLogger(CoordsViewerBooter.class.getName());
	private ACVData data;
	private int viewer;

	/**
	 * @param data what to show
	 * @param viewer index of the viewer, 0 for the 3-D viewer
	 */
	public CoordsViewerBooter(ACVData data, int viewer) {
		this.data = data;
		this.viewer = viewer;
	}

	/**
	 * Opens the viewer.
	 *
	 * @return the viewer opened, or null for a viewer that is not available
	 */
	public MainPanel boot() {
		if (viewer != 0) {
			logger.error("viewer " + viewer + " is not available; only the 3-D viewer (0) is.");
			return null;
		}
		return new MainPanel(data);
	}
}
