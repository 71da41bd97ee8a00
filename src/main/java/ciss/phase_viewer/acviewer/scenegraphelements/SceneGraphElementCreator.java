/*
 * Turns the configuration and the appearance data it was given into Java3D nodes: measurement
 * objects, one AtomObject per atom, a group of covalent and optional hydrogen bonds, and a line
 * box for the cell. Every measurement goes through build, so it gets both managers before it is
 * created. createBonds indexes into the array that createAtoms returns, so both calls must come
 * from the same frame.
 */
package ciss.phase_viewer.acviewer.scenegraphelements;

import ciss.phase_viewer.acviewer.ConfigDataManager;
import ciss.phase_viewer.acviewer.J3DDataManager;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomObject;
import ciss.phase_viewer.acviewer.scenegraphelements.bond.BondCalculator;
import ciss.phase_viewer.acviewer.scenegraphelements.bond.BondInfo;
import ciss.phase_viewer.acviewer.scenegraphelements.bond.BondObject;

import java.util.Vector;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.LineArray;
import javax.media.j3d.Shape3D;
import javax.vecmath.Point3d;

import org.apache.log4j.Logger;

/**
 * Builds the parts of an atom scene from the configuration and the appearance data: atoms,
 * covalent and hydrogen bonds, the cell edges and the measurement labels.
 */
public class SceneGraphElementCreator {
	private static Logger logger = Logger.getLogger(SceneGraphElementCreator.class.getName());
	private J3DDataManager acvd;
	private ConfigDataManager cd;

	public SceneGraphElementCreator(J3DDataManager acvd, ConfigDataManager cd) {
		this.acvd = acvd;
		this.cd = cd;
	}

	/**
	 * setDataManagers has to run before create, because create builds the children from those
	 * managers; build keeps that order for every measurement.
	 */
	private SceneGraphElementBG build(SceneGraphElementBG elem) {
		elem.setDataManagers(acvd, cd);
		elem.create();
		return elem;
	}

	/** @return the drawn distance between two atoms (scene coordinates) */
	public BranchGroup getSceneGraphElement(double[] a, double[] b, double result, String[] id) {
		MeasureObject mo = new MeasureObject(a, b, result);
		mo.setIDString(id);
		return build(mo);
	}

	/** @return the drawn angle at b */
	public BranchGroup getSceneGraphElement(double[] a, double[] b, double[] c, double result, String[] id) {
		MeasureObject mo = new MeasureObject(a, b, c, result);
		mo.setIDString(id);
		return build(mo);
	}

	/** @return the drawn dihedral angle of four atoms */
	public BranchGroup getSceneGraphElement(double[] a, double[] b, double[] c, double[] d, double result, String[] id) {
		MeasureObject mo = new MeasureObject(a, b, c, d, result);
		mo.setIDString(id);
		return build(mo);
	}

	/** @return one AtomObject per atom of the frame shown */
	public AtomObject[] createAtoms() {
		String[] el = cd.getElements();
		double[][] pos = cd.getScenePositions();
		double[][] real = cd.getPositions();
		// Radii are turned into scene units by scaleAtom / lenMax. For example, scaleAtom 0.5 and
		// lenMax 10 give a scale of 0.05, so an element radius of 1.2 is drawn as 0.06.
		float scale = (float) (acvd.getScaleAtom() / cd.getLenMax());
		boolean circle = acvd.getUseCircleForAtom();
		AtomObject[] ret = new AtomObject[el.length];
		for (int i = 0; i < el.length; i++) {
			ret[i] = new AtomObject(i, el[i], pos[i], real[i], acvd.getRadius(el[i]) * scale, acvd.getColor(el[i]), circle);
		}
		return ret;
	}

	/**
	 * @return the covalent bonds and, if shown, the hydrogen bonds between the atoms
	 */
	public BranchGroup createBonds(AtomObject[] atoms) {
		BranchGroup bg = new BranchGroup();
		bg.setCapability(BranchGroup.ALLOW_DETACH);
		bg.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		double[][] xyz = cd.getScenePositions();
		BondCalculator calc = new BondCalculator(acvd, cd);
		// doIt fills the calculator's list, so getBonds has to be read after doIt and before
		// doHbond.
		calc.doIt(xyz);
		Vector bonds = calc.getBonds();
		for (int k = 0; k < bonds.size(); k++) {
			BondInfo bi = (BondInfo) bonds.get(k);
			BondObject bo = new BondObject(bi.getEnds());
			bo.setDataManagers(acvd, cd);
			bo.setAssociatedAtoms(atoms[bi.getI()], atoms[bi.getJ()]);
			bo.setBondColor(acvd.getBondColor());
			bo.setBondWidth(acvd.getBondWidth());
			bo.setIndex(k);
			bo.create();
			bg.addChild(bo);
		}
		// The covalent count is kept here because after doHbond, getBonds may return the hydrogen
		// bonds instead.
		int ncov = bonds.size();
		if (acvd.getShowHbond()) {
			calc.doHbond(xyz);
			Vector hb = calc.getBonds();
			// If getBonds returned the same Vector object as the covalent list, or null, the loop
			// is skipped, so covalent bonds are never drawn a second time as hydrogen bonds.
			// Hydrogen bonds get no associated atoms and no index.
			for (int k = 0; hb != bonds && hb != null && k < hb.size(); k++) {
				BondObject bo = new BondObject(((BondInfo) hb.get(k)).getEnds());
				bo.setDataManagers(acvd, cd);
				bo.setBondColor(acvd.getBondColor());
				bo.setMode(BondObject.HBOND);
				bo.create();
				bg.addChild(bo);
			}
			if (hb != bonds && hb != null) logger.debug(ncov + " bonds, " + hb.size() + " hydrogen bonds");
		}
		return bg;
	}

	/**
	 * @return the twelve edges of the cell, or null without a cell
	 */
	public BranchGroup createCell() {
		double[][] cell = cd.getCell();
		if (cell == null) return null;
		double lenmax = cd.getLenMax();
		double[] o = cd.getJusin();
		Point3d[] corner = new Point3d[8];
		// Bit i of n says whether cell vector i is added to corner n. For example, n = 5 (binary
		// 101) is a + c. Each corner is then shifted by -jusin and divided by lenMax, the same as
		// the atoms.
		for (int n = 0; n < 8; n++) {
			double[] p = new double[3];
			for (int j = 0; j < 3; j++) {
				p[j] = -o[j];
				for (int i = 0; i < 3; i++) {
					if ((n >> i & 1) == 1) p[j] += cell[i][j];
				}
				p[j] /= lenmax;
			}
			corner[n] = new Point3d(p);
		}
		LineArray la = new LineArray(24, LineArray.COORDINATES);
		int v = 0;
		// Each edge joins a corner whose bit i is 0 to that corner with bit i set. That gives 4
		// corners × 3 axes = 12 edges, which fill the 24 vertices exactly.
		for (int n = 0; n < 8; n++) {
			for (int i = 0; i < 3; i++) {
				if ((n >> i & 1) == 0) {
					la.setCoordinate(v++, corner[n]);
					la.setCoordinate(v++, corner[n | 1 << i]);
				}
			}
		}
		Appearance app = new Appearance();
		app.setColoringAttributes(new ColoringAttributes(acvd.getCellColor(), ColoringAttributes.FASTEST));
		BranchGroup bg = new BranchGroup();
		bg.setCapability(BranchGroup.ALLOW_DETACH);
		bg.addChild(new Shape3D(la, app));
		return bg;
	}
}
