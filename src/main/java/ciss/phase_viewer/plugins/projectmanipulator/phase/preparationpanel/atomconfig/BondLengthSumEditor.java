/*
 * Sets up the shared constraint editor for the sum of two bond lengths. It gives four atom fields,
 * one dimension and unit code 3 for the reaction-coordinate values. It has no extra settings
 * window, so the inherited "other settings" button stays disabled.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel.atomconfig;

import ciss.phase_viewer.projectbrowser.ProjectInfo;

 class BondLengthSumEditor extends ConstraintsEditor{

		public BondLengthSumEditor(ProjectInfo pinfo, int ID, String typ) {
			super(pinfo, ID, typ);
		}
		protected boolean requiresSubGUI(){
			return false;
		}
		protected void generateSubGUI(){

		}
		protected String getNameOfConstraint(){
			return "bond length sum";
		}
		protected String getDescriptionOfConstraint(){
			return "constrain the sum of the bond-length.";
		}
		protected int getNdim(){
			return 1;
		}
		protected int getNumAssociatedAtoms(){
			return 4;
		}
		protected int getUnit(){
			return 3;
		}
	}
