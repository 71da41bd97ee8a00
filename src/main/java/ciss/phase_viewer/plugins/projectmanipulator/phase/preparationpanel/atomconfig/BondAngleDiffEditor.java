/*
 * Sets up the shared constraint editor for the difference of two bond angles. It gives six atom
 * fields, one dimension and unit code 6 for the reaction-coordinate values. It has no extra
 * settings window, so its "other settings" button stays disabled.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel.atomconfig;

import ciss.phase_viewer.projectbrowser.ProjectInfo;

class BondAngleDiffEditor extends ConstraintsEditor {

	public BondAngleDiffEditor(ProjectInfo projectInfo, int ID, String typ) {
		super(projectInfo, ID, typ);

	}
	protected int getUnit() {
		return 6;
	}
	protected String getDescriptionOfConstraint(){
		return "constrain the difference of two bond-angle.";
	}
	protected String getNameOfConstraint(){
		return "bond angle diff";
	}
	protected int getNdim(){
		return 1;
	}
	protected int getNumAssociatedAtoms(){
		// Six atoms are two angles of three atoms each, as in BondAngleEditor.
		return 6;
	}
	protected void generateSubGUI() {

	}

	@Override
	protected boolean requiresSubGUI() {
		return false;
	}


}
