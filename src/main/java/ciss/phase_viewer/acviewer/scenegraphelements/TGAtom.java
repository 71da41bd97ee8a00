package ciss.phase_viewer.acviewer.scenegraphelements;

import ciss.phase_viewer.acviewer.ChaseTransformGroup;
import ciss.phase_viewer.acviewer.ConfigData;
import ciss.phase_viewer.acviewer.ConfigDataManager;
import ciss.phase_viewer.acviewer.ConfigDataUpdateEvent;
import ciss.phase_viewer.acviewer.J3DDataManager;
import ciss.phase_viewer.acviewer.J3DPanel;
import ciss.phase_viewer.acviewer.measure.Measurable;
import ciss.phase_viewer.acviewer.measure.Measure;
import ciss.phase_viewer.acviewer.measure.NullMeasure;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomObject;
import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Node;
import javax.vecmath.Vector3d;

import org.apache.log4j.Logger;

/**
 * The transform group of an atom scene: atoms, bonds and cell of the frame shown, rebuilt on every
 * change of the configuration, with the measurements drawn on them. Rotations turn this group.
 * A click on an atom goes to the registered measure, or, with none, flips the atom's selection.
 */
public class TGAtom extends ChaseTransformGroup implements Measurable, ConfigData {
	private static Logger logger = Logger.getLogger(TGAtom.class.getName());

	private J3DPanel parent;
	private ConfigDataManager cd;
	private J3DDataManager acvd;
	private SceneGraphElementCreator creator;
	private BranchGroup content;
	private AtomObject[] atoms = new AtomObject[0];
	private Measure measure;
	private boolean measureStopped = false;
	private boolean rotationEnabled = true;
	private Vector3d offset;

	public TGAtom(J3DPanel parent, ConfigDataManager cd, J3DDataManager acvd) {
		this.parent = parent;
		this.cd = cd;
		this.acvd = acvd;
		creator = new SceneGraphElementCreator(acvd, cd);
		measure = new NullMeasure(this);
		cd.register(this);
		build();
	}

	/** Builds the atoms, bonds and cell of the frame shown anew, keeping the selection. */
	private void build() {
		boolean[] sel = new boolean[atoms.length];
		for (int i = 0; i < atoms.length; i++) sel[i] = atoms[i].isSelected();
		BranchGroup bg = new BranchGroup();
		bg.setCapability(BranchGroup.ALLOW_DETACH);
		bg.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		atoms = creator.createAtoms();
		for (AtomObject a : atoms) bg.addChild(a);
		if (sel.length == atoms.length) {
			for (int i = 0; i < atoms.length; i++) atoms[i].setSelected(sel[i]);
		}
		bg.addChild(creator.createBonds(atoms));
		BranchGroup cell = creator.createCell();
		if (cell != null) bg.addChild(cell);
		if (content != null) content.detach();
		content = bg;
		addChild(content);
	}

	public void configDataUpdate() {
		configDataUpdate(false, new ConfigDataUpdateEvent(ConfigDataUpdateEvent.ATOMS_CHANGED));
	}

	/** Draws the configuration anew and updates the measurements on it. */
	public void configDataUpdate(boolean rescale, ConfigDataUpdateEvent e) {
		build();
		measure.update(atoms);
	}

	/** @return whether the scene is shown (and so follows changes) */
	public boolean needsUpdate() {return isLive();}

	/** @return the atoms drawn */
	public AtomObject[] getAtomObjects() {return atoms;}

	/**
	 * A click on an atom: measured by the registered measure, or selected if none measures.
	 */
	public void atomClicked(AtomObject atom) {
		if (!measureStopped && measure.getNumberOfNecessaryAtoms() > 0) {
			measure.atomPicked(atom);
		} else {
			logger.info((atom.toggleSelected() ? "selected " : "deselected ") + atom.getID());
		}
	}

	/** Picked atoms are not measured until restartMeasure. */
	public void stopMeasure() {measureStopped = true;}
	/** Picked atoms are measured again. */
	public void restartMeasure() {measureStopped = false;}

	public void registerMeasure(Measure measure) {
		this.measure.reset();
		this.measure = measure;
		logger.info("measure: pick " + measure.getNumberOfNecessaryAtoms() + " atoms");
	}

	/** @return the registered measure */
	public Measure getMeasure() {return measure;}

	public SceneGraphElementCreator getCreator() {return creator;}

	public void addMeasureObject(MeasureObject obj) {
		addChild(obj);
	}

	public void removeMeasureObjects() {
		Node[] objs = getChildren(MeasureObject.class);
		if (objs == null) return;
		for (Node n : objs) ((MeasureObject) n).detach();
	}

	/** Turns rotation by the mouse on or off (off while a selection rectangle is drawn). */
	public void setRotationEnabled(boolean b) {rotationEnabled = b;}
	/** @return whether the mouse may rotate the scene */
	public boolean isRotationEnabled() {return rotationEnabled;}

	public ConfigDataManager getConfigData() {return cd;}
	/** @return the centre of the scene in angstrom */
	public double[] getJusin() {return cd.getJusin();}
	/** @return the length in angstrom that is 1 in the scene */
	public double getLenMax() {return cd.getLenMax();}
	/** @return the panel showing this scene */
	public J3DPanel getParentFrame() {return parent;}

	/** @return the shift of the atoms set last (fractions of the cell), or null */
	public Vector3d getOffset() {return offset;}
	/** Records the shift of the atoms (fractions of the cell). */
	public void setOffset(Vector3d offset) {this.offset = offset;}

	/**
	 * Moves every atom of the frame shown by delta (fractions of the cell vectors; angstrom without a
	 * cell). The caller redraws through getConfigData().update().
	 */
	public void setAtomOffset(Vector3d delta) {
		double[][] cell = cd.getCell();
		double[] d = {delta.x, delta.y, delta.z};
		double[] shift = d;
		if (cell != null) {
			shift = new double[3];
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) shift[j] += d[i] * cell[i][j];
			}
		}
		for (int k = 0; k < cd.getNumAt(); k++) {
			Atom a = cd.getAtom(k);
			double[] p = a.getDouble();
			for (int j = 0; j < 3; j++) p[j] += shift[j];
			a.setPos(p);
		}
	}

	/**
	 * Removes the selected atoms from the frame shown, as one step that one undo brings back.
	 *
	 * @return the number of atoms removed
	 */
	public int deleteSelected() {
		AtomCoords ac = cd.getAtomCoords();
		if (ac == null) return 0;
		int n = 0;
		for (int i = atoms.length - 1; i >= 0; i--) {
			if (atoms[i].isSelected()) {
				ac.getAtomList().removeAtomAt(i, true);
				n++;
			}
		}
		if (n > 0) {
			ac.getAtomList().getUndoRedo().setUndoCount(n);
			atoms = new AtomObject[0];
			cd.update(new ConfigDataUpdateEvent(ConfigDataUpdateEvent.NUM_ATOMS_CHANGED));
			logger.info("removed " + n + " atoms");
		}
		return n;
	}

	/** @return the cell vectors in scene units, or the content's box without a cell */
	public float[][] getEffectiveBounds() {
		double[][] cell = cd.getCell();
		if (cell == null) return super.getEffectiveBounds();
		float[][] ret = new float[3][3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) ret[i][j] = (float) (cell[i][j] / cd.getLenMax());
		}
		return ret;
	}

	/** Stops following the configuration and removes the scene. */
	public void cleanUp() {
		cd.unregister(this);
		super.cleanUp();
	}
}
