/*
 * Describes the distance-from-position constraint to ConstraintsEditor: one associated atom, a
 * dimension count of 1, unit code 3, and the tab name and tooltip text. It reports that it needs a
 * sub-GUI, so generateSubGUI opens an internal frame holding a panel of three input fields, posx,
 * posy and posz, for the point in space, each keyed under the constrainable's tag. A dismiss
 * button closes that frame.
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

class DistanceFromPosEditor extends ConstraintsEditor {

    
    public DistanceFromPosEditor(ProjectInfo pinfo, int ID, String typ) {
	super(pinfo, ID, typ);
    }
    
    protected boolean requiresSubGUI() {
	return true;
    }
    
    protected String getNameOfConstraint() {
	return "distance from pos";
    }
    
    protected String getDescriptionOfConstraint() {
	return "constrain the distance between the specified atom and position in space.";
    }
    
    /**
     * Each call builds a new frame and keeps no reference to it, so repeated calls can leave
     * several frames open at once.
     */
    protected void generateSubGUI(){
        new PositionFrame();
    }
    
    class PositionFrame  extends InternalFrameChase{
        
        public PositionFrame(){
    	super("set norm",true,
    		true,true,true,
    		new Dimension(350,150)
    	);
    	// The position row goes above the row holding the dismiss button.
    	getContentPane().setLayout(new BoxLayout(getContentPane(),BoxLayout.Y_AXIS));
    	getContentPane().add(new PositionPanel(projectInfo));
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
        class PositionPanel  extends PhaseInputItems{
    	PositionPanel(ProjectInfo pinfo){
    	    super(pinfo);
    	}
            public void createGUI() {
                setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
                
                // Keys are the getConstrainableTag() prefix plus the coordinate's entry name, one
                // key per InputPanelPhase.
                String[] posx = {getConstrainableTag()+"distance_from_pos.posx"};
                String[] posy = {getConstrainableTag()+"distance_from_pos.posy"};
                String[] posz = {getConstrainableTag()+"distance_from_pos.posz"};
                
                // Each coordinate field is wrapped in its own flow-layout JPanel, so the
                // horizontal box layout does not stretch it.
                InputPanelPhase ippposx = new InputPanelPhase(posx, inputInterface, "posx",0,7,this);
                JPanel px = new JPanel();
                px.add(ippposx);
                add(px);
                
                InputPanelPhase ippposy = new InputPanelPhase(posy, inputInterface, "posy",0,7,this);
                JPanel py = new JPanel();
                py.add(ippposy);
                add(py);
                
                InputPanelPhase ippposz = new InputPanelPhase(posz, inputInterface, "posz",0,7,this);
                JPanel pz = new JPanel();
                pz.add(ippposz);
                add(pz);
            }
        }
    }
    
    protected int getNdim() {
	return 1;
    }
    /**
     * The distance is measured from a single atom.
     */
    protected int getNumAssociatedAtoms(){
	return 1;
    }
    protected int getUnit() {
	return 3;
    }
}
