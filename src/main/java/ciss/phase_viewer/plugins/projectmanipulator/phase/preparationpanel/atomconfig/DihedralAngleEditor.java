/*
 * Describes the dihedral-angle constraint to ConstraintsEditor: four associated atoms, a dimension
 * count of 1, unit code 6 and no sub-GUI, so generateSubGUI does nothing.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel.atomconfig;

import ciss.phase_viewer.projectbrowser.ProjectInfo;

/**
 * <p>
 * This GUI deals with dihedralangle constraint
 * </p>
 */
class DihedralAngleEditor extends ConstraintsEditor {

    public DihedralAngleEditor(ProjectInfo projectInfo, int ID, String typ) {
	super(projectInfo, ID, typ);
    }

    protected int getUnit() {
	return 6;
    }
    
    protected String getDescriptionOfConstraint() {
	return "constrain the dihedral-angle defined from four atoms";
    }
    
    protected String getNameOfConstraint() {
	return "dihedral angle";
    }

    protected int getNdim() {
	return 1;
    }

	protected boolean requiresSubGUI() {
		return false;
	}

	protected void generateSubGUI() {
	    //nop.
	}
	/**
	 * Four atoms, as a dihedral angle is defined from four atoms.
	 */
	protected int getNumAssociatedAtoms(){
	    return 4;
	}
}
