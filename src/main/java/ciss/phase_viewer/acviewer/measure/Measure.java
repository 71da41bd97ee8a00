package ciss.phase_viewer.acviewer.measure;

import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomObject;

import java.util.Vector;

import javax.media.j3d.Node;

/**
 * A measurement over picked atoms. Atoms are handed in one at a time (atomPicked); when
 * getNumberOfNecessaryAtoms() are picked, the positions and ids are set, calculate() and draw()
 * run and picking starts again for the next measurement. update() recalculates and redraws every
 * measurement drawn when the atoms move.
 */
public abstract class Measure {
	/** the scene measured */
	protected Measurable measurable;
	/** the scene the results are drawn into (the same object as measurable) */
	protected Measurable bg;
	/** positions of the atoms in scene coordinates */
	protected double[][] xyz;
	/** positions of the atoms in angstrom */
	protected double[][] pos_moto;
	/** atom ids (element and number) */
	protected String[] id;
	/** the atoms (AtomObject) of the measurement now handled */
	protected Vector atomVectorNow;
	/** whether the positions are set */
	protected boolean validData = false;
	/** set between initUpdate and finalizeUpdate */
	protected boolean updating = false;
	/** the result of calculate */
	protected double result = 0.0;

	private Vector picked = new Vector();
	/** per drawn measurement: its atoms and the MeasureObject drawn */
	private Vector drawnAtoms = new Vector();
	private Vector drawnNodes = new Vector();

	public Measure(Measurable measurable) {
		this.measurable = measurable;
		this.bg = measurable;
	}

	/** @return the number of atoms a measurement takes */
	public abstract int getNumberOfNecessaryAtoms();

	/** Calculates the result from pos_moto. */
	public abstract void calculate();

	/** Draws the result into bg. */
	public abstract void draw();

	/** Redraws the measurement drawn as the child measureIndex of bg, or removes it if not valid. */
	public abstract void redraw(int measureIndex, boolean valid);

	/** Called before the measurements are recalculated in update. */
	protected abstract void initUpdate();

	/** Called after the measurements are recalculated in update. */
	protected abstract void finalizeUpdate();

	/**
	 * Takes a picked atom. Picking the same atom twice in a row is ignored.
	 *
	 * @return whether a measurement was completed
	 */
	public boolean atomPicked(AtomObject atom) {
		int n = getNumberOfNecessaryAtoms();
		if (n <= 0) return false;
		if (picked.size() > 0 && picked.lastElement() == atom) return false;
		picked.add(atom);
		if (picked.size() < n) return false;
		Vector atoms = picked;
		picked = new Vector();
		setData(atoms);
		calculate();
		int before = countChildren();
		draw();
		if (countChildren() > before) {
			drawnAtoms.add(atoms);
			drawnNodes.add(bg.getChild(before));
		}
		return true;
	}

	private int countChildren() {
		return ((javax.media.j3d.Group) bg).numChildren();
	}

	private void setData(Vector atoms) {
		int n = atoms.size();
		atomVectorNow = atoms;
		xyz = new double[n][];
		pos_moto = new double[n][];
		id = new String[n];
		for (int i = 0; i < n; i++) {
			AtomObject a = (AtomObject) atoms.get(i);
			xyz[i] = a.getPosDouble();
			pos_moto[i] = a.getRealPos();
			id[i] = a.getID();
		}
		validData = true;
	}

	/**
	 * Recalculates and redraws the measurements drawn, e.g. when the frame changed. A measurement
	 * whose atoms are gone is removed.
	 *
	 * @param atoms the atoms of the scene now
	 */
	public void update(AtomObject[] atoms) {
		initUpdate();
		try {
			for (int k = 0; k < drawnAtoms.size(); k++) {
				Vector old = (Vector) drawnAtoms.get(k);
				Vector now = new Vector();
				for (Object o : old) {
					int idx = ((AtomObject) o).getIndex();
					if (idx < atoms.length) now.add(atoms[idx]);
				}
				int index = bg.indexOfChild((Node) drawnNodes.get(k));
				if (index < 0) continue;
				boolean valid = now.size() == old.size();
				if (valid) {
					setData(now);
					drawnAtoms.set(k, now);
					calculate();
				}
				redraw(index, valid);
			}
		} finally {
			finalizeUpdate();
		}
	}

	/** Forgets the atoms picked for an unfinished measurement. */
	public void reset() {
		picked.clear();
	}

	/** @return the result of the last calculation */
	public double getResult() {return result;}
}
