/*
 * Measures the distance between two atoms. calculate stores the distance of pos_moto[0] and
 * pos_moto[1] in result. draw adds a new MeasureObject built from xyz and result to bg. redraw
 * updates an existing MeasureObject in bg or detaches it. initUpdate and finalizeUpdate switch
 * updating on and off, which keeps calculate from logging during an update.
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

/**
 * Distance between two picked atoms, in angstrom.
 */
public class DistanceMeasure extends Measure {

	private static Logger logger = Logger.getLogger(DistanceMeasure.class.getName());
	private final int numAt = 2;

	public DistanceMeasure(Measurable measurable) {
		super(measurable);
	}

	public int getNumberOfNecessaryAtoms() {
		return this.numAt;
	}

	private BranchGroup getElem() {
		SceneGraphElementCreator creator = this.measurable.getCreator();
		// The creator builds the element from the two positions in xyz, the result and the atom
		// ids.
		return creator.getSceneGraphElement(this.xyz[0], this.xyz[1], this.result, this.id);
	}

	public void draw() {
		// Nothing is added to the scene until the measure holds valid data.
		if (!this.validData)
			return;
		MeasureObject elem = (MeasureObject) this.getElem();
		elem.setAtomVector(this.atomVectorNow);
		this.bg.addMeasureObject(elem);
	}

	/**
	 * The distance of the real-space positions of atoms 0 and 1. Silent while updating.
	 */
	public void calculate() {
		// The distance comes from pos_moto, while xyz is used only to build and refresh the drawn
		// object.
		this.result = VectorOperations.calDist(this.pos_moto[0], this.pos_moto[1]);
		if (!updating)
			logger.info("distance between atom " + this.id[1] + " and " + this.id[0] + " : "
					+ ConstParameters.formater.format(this.result) + " \u212B");
	}

	/**
	 * measureIndex must point at a MeasureObject child of bg. An invalid measure is detached, not
	 * rebuilt.
	 */
	public void redraw(int measureIndex, boolean valid) {
		if (!this.validData)
			return;
		MeasureObject mobj = (MeasureObject) this.bg.getChild(measureIndex);
		if (!valid) {
			mobj.detach();
			return;
		}
		// The object takes the current xyz and result before recreate rebuilds it.
		mobj.setAtoms(new double[][] { this.xyz[0], this.xyz[1] });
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
		return "distance";
	}
}
