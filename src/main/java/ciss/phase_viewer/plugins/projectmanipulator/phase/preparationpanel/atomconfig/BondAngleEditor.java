/*
 * Sets up the shared constraint editor for one bond angle among three atoms. It gives three atom
 * fields, one dimension and unit code 6 for the reaction-coordinate values. Because requiresSubGUI
 * returns false, the "other settings" button is never enabled.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel.atomconfig;

import ciss.phase_viewer.projectbrowser.ProjectInfo;

class BondAngleEditor extends ConstraintsEditor{

	public BondAngleEditor(ProjectInfo projectInfo, int ID, String typ) {
		super(projectInfo, ID, typ);

	}
	protected int getUnit() {
		return 6;
	}
	protected String getDescriptionOfConstraint(){
		return "constrain the bond-angle among three atoms";
	}
	protected String getNameOfConstraint(){
		return "bond angle";
	}
	protected int getNdim(){
		return 1;
	}
	protected int getNumAssociatedAtoms(){
		return 3;
	}
	protected void generateSubGUI() {

	}

	@Override
	protected boolean requiresSubGUI() {
		return false;
	}
}
