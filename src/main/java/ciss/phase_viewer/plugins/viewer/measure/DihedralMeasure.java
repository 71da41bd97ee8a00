/*
 * Computes the dihedral angle of four picked atoms and adds a labelled marker for it to the scene.
 * calculate reads positions from pos_moto and stores degrees in result. draw builds a
 * MeasureObject from the four xyz points, result and id and adds it to bg, and redraw refreshes or
 * detaches a child of bg by index. Between initUpdate and finalizeUpdate, calculate does not log.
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

public class DihedralMeasure extends Measure {

	private static Logger logger = Logger.getLogger(DihedralMeasure.class.getName());
	/**
	 * Four atoms forming the chain 0-1-2-3, whose central bond runs from atom 1 to atom 2.
	 */
	private final int numAt = 4;

	public DihedralMeasure(Measurable measurable) {
		super(measurable);
	}

	public int getNumberOfNecessaryAtoms() {
		return this.numAt;
	}

	private BranchGroup getElem() {
		SceneGraphElementCreator creator = this.measurable.getCreator();
		return creator.getSceneGraphElement(this.xyz[0], this.xyz[1], this.xyz[2], this.xyz[3], this.result,
				this.id);
	}

	public void draw() {
		if (!this.validData)
			return;
		MeasureObject elem = (MeasureObject) this.getElem();
		elem.setAtomVector(this.atomVectorNow);
		this.bg.addMeasureObject(elem);
	}

	/**
	 * n1 comes from two vectors leaving atom 1 (the plane of atoms 0, 1 and 2), and n2 from two
	 * vectors leaving atom 2 (the plane of atoms 1, 2 and 3). acos of their dot product lies
	 * between 0 and 180 degrees, so the sense of rotation is lost: equal normals give 0 degrees.
	 */
	public void calculate() {
		double[] r21 = new double[3];
		double[] r23 = new double[3];
		double[] r32 = new double[3];
		double[] r34 = new double[3];
		for (int i = 0; i < 3; i++) {
			r21[i] = this.pos_moto[1][i] - this.pos_moto[0][i];
			r23[i] = this.pos_moto[1][i] - this.pos_moto[2][i];
			r32[i] = this.pos_moto[2][i] - this.pos_moto[1][i];
			r34[i] = this.pos_moto[2][i] - this.pos_moto[3][i];
		}
		double[] n1 = VectorOperations.getNormalVector(r21, r23);
		double[] n2 = VectorOperations.getNormalVector(r32, r34);
		double costheta = 0d;
		for (int i = 0; i < 3; i++)
			costheta += n1[i] * n2[i];
		// rounding can take the product of unit normals a little beyond -1 or 1
		costheta = Math.max(-1d, Math.min(1d, costheta));
		double theta = Math.toDegrees(Math.acos(costheta));
		this.result = theta;
		if (!updating)
			logger.info("dihedral angle calculated from atoms " + this.id[3] + ", " + this.id[2] + ", "
					+ this.id[1] + " and  " + this.id[0] + " : " + ConstParameters.formater.format(theta) + "°");
	}

	/**
	 * With valid false the marker at measureIndex is detached; otherwise it is rebuilt from the
	 * four current xyz points and result.
	 */
	public void redraw(int measureIndex, boolean valid) {
		if (!this.validData)
			return;
		MeasureObject mobj = (MeasureObject) this.bg.getChild(measureIndex);
		if (!valid) {
			mobj.detach();
			return;
		}
		mobj.setAtoms(new double[][] { this.xyz[0], this.xyz[1], this.xyz[2], this.xyz[3] });
		mobj.setResult(result);
		mobj.recreate();
	}

	protected void initUpdate() {
		this.updating = true;
	}

	protected void finalizeUpdate() {
		this.updating = false;
	}

	public String toString() {
		return "dihedral angle";
	}
}
