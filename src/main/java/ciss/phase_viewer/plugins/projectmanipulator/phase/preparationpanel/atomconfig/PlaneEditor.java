/*
 * Describes the plane constraint to ConstraintsEditor: one associated atom, a dimension count of
 * 1, unit code 3, and the tab name and tooltip text. It reports that it needs a sub-GUI, so
 * generateSubGUI opens an internal frame whose panel edits the three components of the plane's
 * normal, normx, normy and normz. Each component is keyed under the constrainable's tag, and a
 * dismiss button closes the frame.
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

class PlaneEditor extends ConstraintsEditor {

    
    public PlaneEditor(ProjectInfo pinfo, int ID, String typ) {
	super(pinfo, ID, typ);
    }
    /**
     * Each call builds a new frame and keeps no reference to it.
     */
    protected void generateSubGUI(){
        new NormalFrame();
    }
    
    class NormalFrame  extends InternalFrameChase{
        
        public NormalFrame(){
    	super("set norm",true,
    		true,true,true,
    		new Dimension(350,150)
    	);
    	// The row of normal components goes above the row holding the dismiss button.
    	getContentPane().setLayout(new BoxLayout(getContentPane(),BoxLayout.Y_AXIS));
    	getContentPane().add(new NormalPanel(projectInfo));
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
        class NormalPanel  extends PhaseInputItems{
    	NormalPanel(ProjectInfo pinfo){
    	    super(pinfo);
    	}
            public void createGUI() {
                setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
                
                // Keys are the getConstrainableTag() prefix plus the component's entry name, one
                // key per InputPanelPhase.
                String[] nx = {getConstrainableTag()+"plane.normx"};
                String[] ny = {getConstrainableTag()+"plane.normy"};
                String[] nz = {getConstrainableTag()+"plane.normz"};
                
                // Each component field is wrapped in its own flow-layout JPanel, so the horizontal
                // box layout does not stretch it.
                InputPanelPhase ippnx = new InputPanelPhase(nx, inputInterface, "normx",0,7,this);
                JPanel px = new JPanel();
                px.add(ippnx);
                add(px);
                
                InputPanelPhase ippny = new InputPanelPhase(ny, inputInterface, "normy",0,7,this);
                JPanel py = new JPanel();
                py.add(ippny);
                add(py);
                
                InputPanelPhase ippnz = new InputPanelPhase(nz, inputInterface, "normz",0,7,this);
                JPanel pz = new JPanel();
                pz.add(ippnz);
                add(pz);
            }
        }
    }
    
    protected boolean requiresSubGUI() {
	return true;
    }
    
    protected String getDescriptionOfConstraint() {
	return "constrain an atom within the specified plane";
    }
    
    protected String getNameOfConstraint() {
	return "plane";
    }
    protected int getNdim() {
	return 1;
    }
    /**
     * A single atom is held within the plane.
     */
    protected int getNumAssociatedAtoms(){
	return 1;
    }
    protected int getUnit() {
	return 3;
    }
}
