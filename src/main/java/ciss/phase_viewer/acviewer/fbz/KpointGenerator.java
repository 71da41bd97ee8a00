package ciss.phase_viewer.acviewer.fbz;

/**
 * Takes the k-path picked in the Brillouin-zone viewer, for example into the tables of an input
 * file, and gives the path stored there back.
 */
public interface KpointGenerator {

	/**
	 * @param kpoints the path, point by point
	 * @param dk the wanted spacing of the points generated along the path
	 */
	void generateKpoints(Kpoint[] kpoints, double dk);

	/**
	 * @param kpoints the path, point by point
	 * @param deltak the spacing of the points along the path
	 */
	void saveInput(Kpoint[] kpoints, double deltak);

	/**
	 * @param file where the path is stored (the project directory)
	 * @return the stored path, or null if there is none
	 */
	Kpoint[] getKpointsFrom(String file);
}
