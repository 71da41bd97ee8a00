/*
 * Describes the coordination-number constraint to the constraints tab by overriding the
 * ConstraintsEditor hooks: a fixed name and description, one associated atom, a dimension count of
 * 1 and unit code 0. It reports that it needs a sub-GUI, and generateSubGUI opens an internal
 * frame whose panel holds two input fields, kappa and rcut, keyed under the constrainable's tag.
 * The frame itself holds only those fields and a dismiss button.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel.atomconfig;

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

/**
 * <p>
 * This GUI deals with coordination_number constraint
 * </p>
 */
class CoordinationNumberEditor extends ConstraintsEditor {
    

        /**
         * <p>
         * Constructor. 
         * </p>
         * @param pinfo the ProjectInfo instance.
         * @param ID     the ID of the constrainable
         * @param typ    the name of the type of constrainable
         */
        public CoordinationNumberEditor(ProjectInfo pinfo, int ID, String typ) {
            super(pinfo, ID, typ);
        }
        /**
         * Each call builds a new frame and keeps no reference to it; the frame is closed through
         * its own dismiss button.
         */
        protected void generateSubGUI(){
            new ParameterFrame();
        }
        
        class ParameterFrame  extends InternalFrameChase{
            
            public ParameterFrame(){
        	super("set norm",true,
        		true,true,true,
        		new Dimension(350,150)
        	);
        	// Stacks the parameter row above the row holding the dismiss button.
        	getContentPane().setLayout(new BoxLayout(getContentPane(),BoxLayout.Y_AXIS));
        	getContentPane().add(new ParameterPanel(projectInfo));
        	JButton btndismiss = new JButton("dismiss");
        	btndismiss.addActionListener(new ActionListener(){
        	    public void actionPerformed(ActionEvent arg0) {
        		// Only closes the frame; the frame has no separate apply or cancel step.
        		dispose();
        	    }
        	});
        	JPanel pbtn = new JPanel();
        	pbtn.add(btndismiss);
        	getContentPane().add(pbtn);
            }
            class ParameterPanel  extends PhaseInputItems{
        	ParameterPanel(ProjectInfo pinfo){
        	    super(pinfo);
        	}
                public void createGUI() {
                    setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
                    // Each key is the prefix from getConstrainableTag() followed by the entry
                    // name, passed to InputPanelPhase as a one-element array.
                    String[] kappa = {getConstrainableTag()+"coordination_number.kappa"};
                    String[] rc = {getConstrainableTag()+"coordination_number.rcut"};
                    
                    InputPanelPhase ippkappa = new InputPanelPhase(kappa, inputInterface, "kappa",0,7,this);
                    // Each field sits in its own flow-layout JPanel, so it keeps its preferred
                    // size instead of being stretched by the horizontal box layout.
                    JPanel pkappa = new JPanel();
                    pkappa.add(ippkappa);
                    add(pkappa);
                    
                    InputPanelPhase ipprc = new InputPanelPhase(rc, inputInterface, "rcut",3,7,this);
                    JPanel prc = new JPanel();
                    prc.add(ipprc);
                    add(prc);
                    
                }
            }
        }
        /**
         * ConstraintsSubPanel shows this text as the tab's tooltip and getNameOfConstraint as the
         * tab title.
         */
        protected String getDescriptionOfConstraint() {
            return "constrain the coordination number of the specified atom";
        }

        protected String getNameOfConstraint() {
            return "coordination number";
        }

        protected int getNdim() {
            return 1;
        }
        protected int getNumAssociatedAtoms(){
            return 1;
        }
        protected int getUnit() {
            return 0;
        }
        /**
         * True, because kappa and rcut are edited only in the frame built by generateSubGUI.
         */
        protected boolean requiresSubGUI() {
            return true;
        }
}
