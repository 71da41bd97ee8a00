/*
 * Abstract panel that edits one constraint entry, stored in the input interface under the block
 * structure.constrainableN, where N is the ID. The constructor builds the GUI right away, so the
 * subclass hooks run before the subclass constructor body and must not depend on subclass fields.
 * The GUI has these parts: a type field, one field per associated atom, mobile and monitor
 * switches, an optional "other settings" button, and a reaction-coordinate switch with initial,
 * final and increment inputs in the subclass's unit. getEditor maps a type name to a subclass,
 * setID renames the block and rebuilds the panel, and removeTheCurrentConstraint deletes the
 * block.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel.atomconfig;

import ciss.phase_viewer.plugins.projectmanipulator.phase.PhaseInputItems;
import ciss.phase_viewer.primitiveguis.ChoicePanelPhase;
import ciss.phase_viewer.primitiveguis.InputPanelPhase;
import ciss.phase_viewer.projectbrowser.ProjectInfo;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

abstract class ConstraintsEditor extends PhaseInputItems{

	public static String BOND_LENGTH = "bond_length";
	public static String BOND_ANGLE = "bond_angle";
	public static String DIHEDRAL_ANGLE = "dihedral_angle";
	public static String BOND_LENGTH_DIFF = "bond_length_diff";
	public static String BOND_LENGTH_SUM = "bond_length_sum";
	public static String BOND_ANGLE_DIFF = "bond_angle_diff";
	public static String DISTANCE_FROM_POS = "distance_from_pos";
	public static String PLANE = "plane";
	public static String CENTER_OF_MASS = "center_of_mass";
	public static String COORDINATION_NUMBER = "coordination_number";

	/**
	 * getEditor handles each of these ten names.
	 */
	public static String[] CONSTRAINTS = {
		BOND_LENGTH,
		BOND_ANGLE,
		DIHEDRAL_ANGLE,
		BOND_LENGTH_DIFF,
		BOND_LENGTH_SUM,
		BOND_ANGLE_DIFF,
		DISTANCE_FROM_POS,
		PLANE,
		CENTER_OF_MASS,
		COORDINATION_NUMBER
		};

	protected String constrainable = "structure.constrainable";
	/**
	 * Prefix for every key this editor binds. For example, ID 3 gives "structure.constrainable3.",
	 * then "structure.constrainable3.atom1" and so on.
	 */
	protected String getConstrainableTag(){
		return constrainable + ID + ".";
	}
	/**
	 * ID must match the number in the constrainable block name, and setID keeps the two in step.
	 */
	protected int ID;
	protected static Logger logger = Logger.getLogger(ConstraintsEditor.class.getName());
	protected String constraintType;
	// reaction coordinate is treated as a part of constraints.
	public ConstraintsEditor(ProjectInfo projectInfo, int ID, String typ){
		// inputInterface must be assigned before createGUI, because genGUI and subclass hooks such
		// as CenterOfMassEditor.getNumAssociatedAtoms read it.
		this.projectInfo = projectInfo;
		this.inputInterface = projectInfo.getInputInterface();
		this.ID = ID;
		this.constraintType = typ;
		createGUI();
	}
	/**
	 * Renames "constrainable"+oldID to "constrainable"+newID inside the structure block. The
	 * rename must use the old ID before the field changes. The panel is then rebuilt, since every
	 * input is bound to keys built from the old prefix.
	 */
	public void setID(int newID){
		// Navigation is stateful: the code selects root, then structure, and returns to root at
		// the end so later callers start from the root.
		inputInterface.selectRoot();
		inputInterface.selectBlock("structure");
		inputInterface.getBlock("constrainable" + ID).setName("constrainable" + newID);
		inputInterface.selectRoot();
		ID = newID;
		// Without removeAll, the rebuilt panel would be added beside the old one.
		this.removeAll();
		genGUI();
	}
	private void genGUI(){
		InputPanelPhase ippsilent;
		{
			JPanel pall = new JPanel();
			pall.setLayout(new BoxLayout(pall, BoxLayout.X_AXIS));
			{
				{
					String[] psetting = new String[1];
					psetting[0] = getConstrainableTag() + "type";

					// The type key is shown with an empty label and a width argument of 1.
					ippsilent = new InputPanelPhase(psetting, inputInterface, "", 0, 1, this);
					// When the stored type differs from this editor's type, the field is set to
					// show the editor's type.
					if (!inputInterface.getInputInterfacePrimitiveEntry(getConstrainableTag() + "type").getValue().equals(constraintType)){
						ippsilent.getTextField().setText(constraintType);
					}
				}
				{
					JPanel passc = new JPanel();
					passc.setLayout(new BoxLayout(passc, BoxLayout.Y_AXIS));
					String associatedTag = getConstrainableTag() + "atom";
					// The loop creates keys atom1..atomN with matching labels. For example, a bond
					// angle (N=3) gives atom1, atom2 and atom3.
					for (int i = 0; i < getNumAssociatedAtoms(); i++){
						String atomxx[] = new String[1];
						atomxx[0] = associatedTag + (i+1);
						InputPanelPhase ipp = new InputPanelPhase(atomxx, inputInterface, "atom" + (i+1), 0, 5, this);
						JPanel pp = new JPanel();
						pp.add(ipp);
						passc.add(pp);
					}
					JPanel ptmp = new JPanel();
					ptmp.add(passc);
					final JScrollPane scrpane = new JScrollPane(ptmp);
					// The fixed 150x150 size keeps long atom lists, such as center of mass with
					// every atom, scrollable.
					scrpane.setPreferredSize(new Dimension(150, 150));
					pall.add(scrpane);
				}

				ChoicePanelPhase cppmob = new ChoicePanelPhase(new String[]{getConstrainableTag() + "mobile"}, inputInterface, "mobile", ON_OFF, ON_OFF_DUPLI, this);
				ChoicePanelPhase cppmon = new ChoicePanelPhase(new String[]{getConstrainableTag() +  "monitor"}, inputInterface, "monitor", ON_OFF, ON_OFF_DUPLI, this);

				{
					JPanel psw = new JPanel();
					psw.setLayout(new BoxLayout(psw, BoxLayout.Y_AXIS));
					JPanel ptmp0 = new JPanel();
					ptmp0.add(cppmob);
					JPanel ptmp1 = new JPanel();
					ptmp1.add(cppmon);
					psw.add(ptmp0);
					psw.add(ptmp1);
					JPanel pp = new JPanel();
					pp.add(psw);
					pall.add(pp);
					final JButton btnmisc = new JButton("other settings");
					// The button starts disabled. Only editors whose requiresSubGUI returns true
					// enable it and wire it to generateSubGUI, which runs on each click.
					btnmisc.setEnabled(false);
					psw.add(btnmisc);
					if (requiresSubGUI()){
						btnmisc.setEnabled(true);
						btnmisc.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent arg0) {
								generateSubGUI();
							}});
					}
				}
			}



			// reaction coordinate
			JPanel preac = new JPanel();
			preac.setLayout(new BoxLayout(preac, BoxLayout.Y_AXIS));
			InputPanelPhase ippini, ippfinal, ippincre;
			ChoicePanelPhase ippreac =
				new ChoicePanelPhase(new String[]{getConstrainableTag() + "reaction_coordinate.sw_reaction_coordinate"},
						inputInterface,"reaction coordinate", ON_OFF,ON_OFF_DUPLI, this);
			// The switch is widened by 60 pixels over its own preferred width.
			ippreac.setPreferredSize(new Dimension(ippreac.getPreferredSize().width + 60, ippreac.getPreferredSize().height) );

			{
				JPanel prea = new JPanel();
				prea.add(ippreac);
				preac.add(prea);
			}
			{
				JPanel pval = new JPanel();
				pval.setLayout(new BoxLayout(pval, BoxLayout.Y_AXIS));
				JPanel pinit = new JPanel();
				pinit.setLayout(new BoxLayout(pinit, BoxLayout.X_AXIS));
				JPanel pfinal = new JPanel();
				pfinal.setLayout(new BoxLayout(pfinal, BoxLayout.X_AXIS));
				JPanel pincre = new JPanel();
				pincre.setLayout(new BoxLayout(pincre, BoxLayout.X_AXIS));

				// All three inputs take the subclass's getUnit, so the length editors pass 3 and
				// the angle editors pass 6.
				ippini = 	new InputPanelPhase(new String[]{getConstrainableTag() + "reaction_coordinate.init_value"},		inputInterface, "initial value",getUnit(), 7, this);
				ippfinal = 	new InputPanelPhase(new String[]{getConstrainableTag() + "reaction_coordinate.final_value"},inputInterface, "final value",  getUnit(), 7, this);
				ippincre = 	new InputPanelPhase(new String[]{getConstrainableTag() + "reaction_coordinate.increment"}, inputInterface, "increment",getUnit(), 7, this);
				pinit.add(ippini);
				pfinal.add(ippfinal);
				pincre.add(ippincre);
				pval.add(pinit);
				pval.add(pfinal);
				pval.add(pincre);
				preac.add(pval);
			}
			{
				pall.add(preac);
			}

			// The three value fields are registered with the reaction-coordinate switch for its
			// choices at indices 0 and 2.
			ippreac.registerDisabableGUI(new int[]{0, 2}, ippini);
			ippreac.registerDisabableGUI(new int[]{0, 2}, ippfinal);
			ippreac.registerDisabableGUI(new int[]{0, 2}, ippincre);

			add(pall);

		}
	}
	/**
	 * Public entry point, called by the constructor; setID calls genGUI directly after clearing
	 * the panel.
	 */
	public void createGUI() {
		genGUI();
	}

	/**
	 * Hooks each subclass supplies. genGUI reads getNumAssociatedAtoms, requiresSubGUI and
	 * getUnit, and wires generateSubGUI, all while the base constructor runs.
	 */
	protected abstract String getNameOfConstraint();
	protected abstract String getDescriptionOfConstraint();
	protected abstract int getNumAssociatedAtoms();
	protected abstract int getNdim();
	protected abstract void generateSubGUI();
	protected abstract boolean requiresSubGUI();
	protected abstract int getUnit();
	/**
	 * Checks the name against each constant in turn; an unknown name logs an error and returns
	 * null, so callers must check. type must be non-null.
	 */
	public static ConstraintsEditor getEditor(String type, ProjectInfo pinfo, int ID){
		ConstraintsEditor edi=null;
		// Each test runs even after a match. Since the constants are distinct, at most one test
		// assigns edi.
		if (type.equals(BOND_LENGTH)){
			edi = new BondLengthEditor(pinfo, ID, type);
		}
		if (type.equals(BOND_LENGTH_DIFF)){
			edi = new BondLengthDiffEditor(pinfo, ID, type);
		}
		if (type.equals(BOND_LENGTH_SUM)){
			edi =  new BondLengthSumEditor(pinfo, ID, type);
		}
		if (type.equals(BOND_ANGLE)){
			edi =  new BondAngleEditor(pinfo, ID, type);
		}
		if (type.equals(BOND_ANGLE_DIFF)){
			edi =  new BondAngleDiffEditor(pinfo, ID, type);
		}
		if (type.equals(DIHEDRAL_ANGLE)){
			edi =  new DihedralAngleEditor(pinfo, ID, type);
		}
		if (type.equals(PLANE)){
			edi =  new PlaneEditor(pinfo, ID, type);
		}
		if (type.equals(DISTANCE_FROM_POS)){
			edi =  new DistanceFromPosEditor(pinfo, ID, type);
		}
		if (type.equals(COORDINATION_NUMBER)){
			edi =  new CoordinationNumberEditor(pinfo, ID, type);
		}
		if (type.equals(CENTER_OF_MASS)){
			edi =  new CenterOfMassEditor(pinfo, ID, type);
		}


		if (edi ==null){
			logger.error("undefined constraint : " + type);
		}
		return edi;
	}
	/**
	 * Deletes this editor's constrainable block under structure and returns to root. This panel
	 * itself stays in place.
	 */
	public void removeTheCurrentConstraint(){
		inputInterface.selectRoot();
		inputInterface.selectBlock("structure");
		inputInterface.removeBlock("constrainable" + this.ID);
		inputInterface.selectRoot();
	}
}
