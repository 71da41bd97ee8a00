package ciss.phase_viewer.acviewer;

import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.Cell;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The configuration a viewer shows: its frames (cartesian, angstrom), the current frame, and the
 * scale of the scene. Scene coordinates are (position - centre) / lenMax, where the centre and
 * lenMax come from the first frame (the middle of the cell and the length of its diagonal, or of
 * the atoms' extent without a cell), so every frame is drawn on the same scale. Registered
 * ConfigData hear of every change.
 */
public class ConfigDataManager {
	private static Logger logger = Logger.getLogger(ConfigDataManager.class.getName());

	private Vector frames = new Vector();
	private int current = 0;
	private double[] jusin = new double[3];
	private double lenMax = 1.0;
	private boolean forceUpdate = false;
	private Vector listeners = new Vector();

	/**
	 * @param frames the AtomCoords frames; each is converted to cartesian angstrom
	 */
	public ConfigDataManager(Vector frames) {
		setFrames(frames);
	}

	/**
	 * Replaces the frames (e.g. after an import), goes to the first one and rescales the scene.
	 */
	public void setFrames(Vector newFrames) {
		frames = new Vector();
		if (newFrames != null) {
			for (Object o : newFrames) {
				if (o == null) continue;
				AtomCoords ac = (AtomCoords) o;
				ac.convert(AtomCoords.CARTESIAN, AtomCoords.ANGSTROM);
				ac.convertCell(Cell.VECTORS);
				frames.add(ac);
			}
		}
		current = 0;
		rescale();
	}

	private void rescale() {
		jusin = new double[3];
		lenMax = 1.0;
		if (frames.size() == 0) return;
		double[][] cell = getCell();
		if (cell != null) {
			double[] diag = new double[3];
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) diag[j] += cell[i][j];
			}
			for (int j = 0; j < 3; j++) jusin[j] = 0.5 * diag[j];
			lenMax = Math.sqrt(diag[0] * diag[0] + diag[1] * diag[1] + diag[2] * diag[2]);
		} else if (getNumAt() > 0) {
			double[][] pos = getPositions();
			double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
			double[] max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
			for (double[] p : pos) {
				for (int j = 0; j < 3; j++) {
					min[j] = Math.min(min[j], p[j]);
					max[j] = Math.max(max[j], p[j]);
				}
			}
			double d2 = 0;
			for (int j = 0; j < 3; j++) {
				jusin[j] = 0.5 * (min[j] + max[j]);
				d2 += (max[j] - min[j]) * (max[j] - min[j]);
			}
			// a few angstrom around a single atom or a flat molecule
			lenMax = Math.sqrt(d2) + 4.0;
		}
		if (lenMax <= 0) lenMax = 1.0;
		logger.debug("centre " + jusin[0] + ", " + jusin[1] + ", " + jusin[2] + "; lenmax " + lenMax);
	}

	/** @return the frames */
	public Vector getFrames() {return frames;}

	/** @return the number of frames */
	public int getNumFrames() {return frames.size();}

	/** @return the index of the frame shown */
	public int getFrameIndex() {return current;}

	/** @return the frame shown, or null when there is none */
	public AtomCoords getAtomCoords() {
		if (frames.size() == 0) return null;
		return (AtomCoords) frames.get(current);
	}

	/**
	 * Shows another frame; out-of-range indices are brought to the first or last frame.
	 *
	 * @return whether the frame changed
	 */
	public boolean setFrame(int index) {
		if (frames.size() == 0) return false;
		index = Math.max(0, Math.min(frames.size() - 1, index));
		if (index == current) return false;
		current = index;
		update();
		return true;
	}

	/** @return the number of atoms of the frame shown */
	public int getNumAt() {
		AtomCoords ac = getAtomCoords();
		return ac == null ? 0 : ac.getAtomList().size();
	}

	/** @return the element names of the atoms */
	public String[] getElements() {
		String[] ret = new String[getNumAt()];
		for (int i = 0; i < ret.length; i++) ret[i] = getAtom(i).getElementName();
		return ret;
	}

	/** @return the atom of the frame shown */
	public Atom getAtom(int i) {
		return (Atom) getAtomCoords().getAtomList().get(i);
	}

	/** @return the cartesian positions in angstrom */
	public double[][] getPositions() {
		double[][] ret = new double[getNumAt()][];
		for (int i = 0; i < ret.length; i++) ret[i] = getAtom(i).getDouble();
		return ret;
	}

	/** @return the positions in scene coordinates, (position - centre) / lenMax */
	public double[][] getScenePositions() {
		double[][] ret = getPositions();
		for (double[] p : ret) {
			for (int j = 0; j < 3; j++) p[j] = (p[j] - jusin[j]) / lenMax;
		}
		return ret;
	}

	/** @return the cell vectors (rows, angstrom) of the frame shown, or null */
	public double[][] getCell() {
		AtomCoords ac = getAtomCoords();
		if (ac == null || !ac.convertCell(Cell.VECTORS)) return null;
		return ac.getCell(Cell.VECTORS).getDouble();
	}

	/** @return the centre of the scene in angstrom (a copy) */
	public double[] getJusin() {return jusin.clone();}

	/** @return the length (angstrom) that is 1 in scene coordinates */
	public double getLenMax() {return lenMax;}

	/** @return whether the update in progress rebuilds everything, e.g. after new settings */
	public boolean forceUpdate() {return forceUpdate;}

	/**
	 * Registers something to tell of changes.
	 */
	public void register(ConfigData data) {
		if (!listeners.contains(data)) listeners.add(data);
	}

	/** Stops telling of changes. */
	public void unregister(ConfigData data) {
		listeners.remove(data);
	}

	/** Tells the registered ConfigData that the atoms changed. */
	public void update() {
		update(new ConfigDataUpdateEvent(ConfigDataUpdateEvent.ATOMS_CHANGED));
	}

	/** Tells the registered ConfigData that everything must be drawn anew (new settings). */
	public void forceUpdate(boolean force) {
		forceUpdate = force;
		try {
			update();
		} finally {
			forceUpdate = false;
		}
	}

	/** Tells the registered ConfigData of a change. */
	public void update(ConfigDataUpdateEvent e) {
		Object[] ls = listeners.toArray();
		for (Object o : ls) {
			ConfigData cd = (ConfigData) o;
			if (cd.needsUpdate()) cd.configDataUpdate(false, e);
		}
	}
}
