/*
 * Computes the bond angle at the middle of three picked atoms and adds a labelled marker for it to
 * the scene. calculate reads positions from pos_moto and stores degrees in result. draw builds a
 * MeasureObject from xyz, result and id and adds it to the shared group bg, and redraw refreshes
 * or detaches an existing child of bg by index. initUpdate and finalizeUpdate mark a stretch of
 * repeated recalculation during which calculate writes nothing to the log.
 */
package ciss.phase_viewer.plugins.viewer.measure;

import ciss.phase_viewer.acviewer.measure.Measurable;
import ciss.phase_viewer.acviewer.measure.Measure;
import ciss.phase_viewer.acviewer.scenegraphelements.MeasureObject;
import ciss.phase_viewer.acviewer.scenegraphelements.SceneGraphElementCreator;
import ciss.phase_viewer.common.ConstParameters;
import ciss.phase_viewer.common.VectorOperations;

import javax.media.j3d.BranchGroup;

import org.apache.log4j.Logger;

public class AngleMeasure extends Measure {

	private static Logger logger = Logger.getLogger(AngleMeasure.class.getName());
	/**
	 * Three atoms, with the vertex of the angle at index 1.
	 */
	private final int numAt = 3;

	public AngleMeasure(Measurable measurable) {
		super(measurable);
	}

	public int getNumberOfNecessaryAtoms() {
		return this.numAt;
	}

	public void draw() {
		if (!this.validData)
			return;
		MeasureObject elem = (MeasureObject) this.getElem();
		elem.setAtomVector(this.atomVectorNow);
		this.bg.addMeasureObject(elem);
	}

	private BranchGroup getElem() {
		SceneGraphElementCreator creator = this.measurable.getCreator();
		return creator.getSceneGraphElement(this.xyz[0], this.xyz[1], this.xyz[2], this.result, this.id);
	}

	/**
	 * Both arms start at atom 1, so the angle is taken there: atoms (1,0,0), (0,0,0), (0,1,0) give
	 * dot product 0, cosine 0 and 90 degrees. If atom 1 sits on an end atom, 0/0 gives NaN, which
	 * passes through the clamp.
	 */
	public void calculate() {
		double[][] vec = new double[2][3];
		for (int i = 0; i < 3; i++) {
			vec[0][i] = this.pos_moto[2][i] - this.pos_moto[1][i];
			vec[1][i] = this.pos_moto[0][i] - this.pos_moto[1][i];
		}
		double naisek = 0.0;
		for (int i = 0; i < 3; i++) {
			naisek += vec[0][i] * vec[1][i];
		}
		double dist01 = VectorOperations.calDist(this.pos_moto[0], this.pos_moto[1]);
		double dist21 = VectorOperations.calDist(this.pos_moto[1], this.pos_moto[2]);
		double costheta = naisek / (dist01 * dist21);
		// rounding can take the cosine of three atoms in a line a little beyond -1 or 1
		costheta = Math.max(-1d, Math.min(1d, costheta));
		double theta = Math.toDegrees(Math.acos(costheta));
		this.result = theta;
		if (!updating)
			logger.info("bond angle for atom " + this.id[2] + ", " + this.id[1] + " and " + this.id[0] + " : "
					+ ConstParameters.formater.format(theta) + "°");
	}

	/**
	 * With valid false the marker at measureIndex is detached from the scene; otherwise it is
	 * rebuilt from the current xyz and result.
	 */
	public void redraw(int measureIndex, boolean valid) {
		if (!this.validData)
			return;
		MeasureObject mobj = (MeasureObject) this.bg.getChild(measureIndex);
		if (!valid) {
			mobj.detach();
			return;
		}
		mobj.setAtoms(new double[][] { this.xyz[0], this.xyz[1], this.xyz[2] });
		mobj.setResult(this.result);
		mobj.recreate();
	}

	protected void initUpdate() {
		this.updating = true;
	}

	protected void finalizeUpdate() {
		this.updating = false;
	}

	public String toString() {
		return "bond angle";
	}
}
