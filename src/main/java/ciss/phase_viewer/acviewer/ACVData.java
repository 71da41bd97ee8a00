package ciss.phase_viewer.acviewer;

import ciss.phase_viewer.atomcoord.symmetry.BravaisLattice;
import ciss.phase_viewer.inputinterface.InputInterface;

import java.util.Vector;

/**
 * What a viewer is opened with: the frames (AtomCoords), who opened it (saves come back to it),
 * the project directory, the input and its atom table tag, and optionally the lattice and the file
 * the frames were read from.
 */
public class ACVData {
	private ACVCaller caller;
	private Vector frames;
	private String parentDir;
	private InputInterface inputInterface;
	private String atomTag;
	private BravaisLattice bravaisLattice;
	private String fileName;

	/**
	 * @param caller who gets the edited coordinates, or null
	 * @param frames Vector of AtomCoords
	 * @param parentDir directory of the project (exports are proposed there)
	 * @param inputInterface the input the coordinates belong to, or null
	 * @param atomTag tag of the atom table in the input
	 */
	public ACVData(ACVCaller caller, Vector frames, String parentDir, InputInterface inputInterface, String atomTag) {
		this.caller = caller;
		this.frames = frames;
		this.parentDir = parentDir;
		this.inputInterface = inputInterface;
		this.atomTag = atomTag;
	}

	public ACVCaller getCaller() {return caller;}
	public Vector getFrames() {return frames;}
	public String getParentDir() {return parentDir;}
	public InputInterface getInputInterface() {return inputInterface;}
	public String getAtomTag() {return atomTag;}

	public void setBravaisLattice(BravaisLattice bl) {bravaisLattice = bl;}
	public BravaisLattice getBravaisLattice() {return bravaisLattice;}

	/** @param fileName the file the frames were read from (shown in the title) */
	public void setFileName(String fileName) {this.fileName = fileName;}
	public String getFileName() {return fileName;}
}
