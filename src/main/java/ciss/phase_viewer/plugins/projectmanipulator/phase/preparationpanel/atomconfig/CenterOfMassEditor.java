/*
 * Constraint editor for the center of mass of a group of atoms. Its atom-field count equals the
 * number of atoms currently stored in the input interface. It is the one editor here that needs
 * extra settings: the enabled "other settings" button builds a DirectionFrame. That frame holds
 * three direction inputs, stored under this constraint's center_of_mass.directionx, directiony and
 * directionz keys, and a dismiss button that disposes the frame.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel.atomconfig;

import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.common.StringConstants;
import ciss.phase_viewer.mainpanel.InternalFrameChase;
import ciss.phase_viewer.plugins.projectmanipulator.phase.PhaseInputItems;
import ciss.phase_viewer.primitiveguis.InputPanelPhase;
import ciss.phase_viewer.projectbrowser.ProjectInfo;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

class CenterOfMassEditor extends ConstraintsEditor{

	public CenterOfMassEditor(ProjectInfo pinfo, int ID, String typ) {
		super(pinfo, ID, typ);
	}
	protected boolean requiresSubGUI(){
		return true;
	}
	protected void generateSubGUI(){
		// A new frame is built on every button click, and no earlier instance is reused.
		new DirectionFrame();
	}
	protected String getNameOfConstraint(){
		return "center of mass";
	}

	class DirectionFrame extends InternalFrameChase{

		public DirectionFrame() {
			super("set norm", true, true, true, true, new Dimension(350, 150));
			this.getContentPane().setLayout(new BoxLayout(this.getContentPane(), BoxLayout.Y_AXIS));
			// The inner panel uses the enclosing editor's projectInfo, so its inputs write into
			// the same input interface as the editor.
			this.getContentPane().add(new DirectionPanel(CenterOfMassEditor.this.projectInfo));
			JButton btndismiss = new JButton("dismiss");
			btndismiss.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					DirectionFrame.this.dispose();
				}});
			JPanel pbtn = new JPanel();
			pbtn.add(btndismiss);
			this.getContentPane().add(pbtn);
		}

		class DirectionPanel extends PhaseInputItems {

			DirectionPanel(ProjectInfo pinfo) {
				super(pinfo);
			}
			public void createGUI(){
				setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
				String[] directionx = new String[1];
				// Keys come from the editor's current ID. For example, ID 2 gives
				// "structure.constrainable2.center_of_mass.directionx". A later setID therefore
				// needs a new frame to target the renamed block.
				directionx[0] = CenterOfMassEditor.this.getConstrainableTag() + "center_of_mass.directionx";
				String[] directiony = new String[1];
				directiony[0] = CenterOfMassEditor.this.getConstrainableTag() + "center_of_mass.directiony";
				String[] directionz = new String[1];
				directionz[0] = CenterOfMassEditor.this.getConstrainableTag() + "center_of_mass.directionz";
				{
					InputPanelPhase ipp = new InputPanelPhase(directionx, inputInterface, "directionx", 0, 7, this);
					JPanel p = new JPanel();
					p.add(ipp);
					this.add(p);
					InputPanelPhase ipp1 = new InputPanelPhase(directiony, inputInterface, "directiony", 0, 7, this);
					JPanel p1 = new JPanel();
					p1.add(ipp1);
					this.add(p1);
					InputPanelPhase ipp2 = new InputPanelPhase(directionz, inputInterface, "directionz", 0, 7, this);
					JPanel p2 = new JPanel();
					p2.add(ipp2);
					this.add(p2);

				}

			}

		}

	}
	protected String getDescriptionOfConstraint(){
		return "constrain the center of mass of the specified group of atoms.";
	}
	protected int getNdim(){
		return 3;
	}
	protected int getNumAssociatedAtoms(){
		// The count is read fresh from the stored atom coordinates. genGUI calls this in its loop
		// condition, so the coordinates are parsed again on each iteration. The method also runs
		// during the superclass constructor, which is safe only because inputInterface is assigned
		// before createGUI.
		AtomCoords coords = new AtomCoords();
		coords.inputInterface2AtomCoords(inputInterface, StringConstants.phase_atom_tag);
		return coords.getNumAt();
	}
	protected int getUnit(){
		return 3;
	}
}
