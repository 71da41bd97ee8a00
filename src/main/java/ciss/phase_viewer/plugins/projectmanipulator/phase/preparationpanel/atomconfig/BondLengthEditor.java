/*
 * Sets up the shared constraint editor for one bond length between two atoms. It gives two atom
 * fields, one dimension and unit code 3 for the initial, final and increment values. It has no
 * settings window, so the "other settings" button stays disabled.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel.atomconfig;

import ciss.phase_viewer.projectbrowser.ProjectInfo;

 class BondLengthEditor extends ConstraintsEditor{

	public BondLengthEditor(ProjectInfo pinfo, int ID, String typ) {
		super(pinfo, ID, typ);
	}
	protected boolean requiresSubGUI(){
		return false;
	}
	protected void generateSubGUI(){

	}
	protected String getNameOfConstraint(){
		return "bond length";
	}
	protected String getDescriptionOfConstraint(){
		return "constrain the bond-length defined by two atoms.";
	}
	protected int getNdim(){
		return 1;
	}
	protected int getNumAssociatedAtoms(){
		return 2;
	}
	protected int getUnit(){
		return 3;
	}
}
