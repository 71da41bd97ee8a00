/*
 * Sets up the shared constraint editor for the difference of two bond lengths. It gives four atom
 * fields, one dimension and unit code 3 for the reaction-coordinate values. It needs no extra
 * settings window, so generateSubGUI stays empty.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel.atomconfig;

import ciss.phase_viewer.projectbrowser.ProjectInfo;

 class BondLengthDiffEditor extends ConstraintsEditor{

		public BondLengthDiffEditor(ProjectInfo pinfo, int ID, String typ) {
			super(pinfo, ID, typ);
		}
		protected boolean requiresSubGUI(){
			return false;
		}
		protected void generateSubGUI(){

		}
		protected String getNameOfConstraint(){
			return "bond length diff";
		}
		protected String getDescriptionOfConstraint(){
			return "constrain the difference of the bond-length.";
		}
		protected int getNdim(){
			return 1;
		}
		protected int getNumAssociatedAtoms(){
			// Four atoms are two bonds of two atoms each, as in BondLengthEditor.
			return 4;
		}
		protected int getUnit(){
			return 3;
		}
	}
