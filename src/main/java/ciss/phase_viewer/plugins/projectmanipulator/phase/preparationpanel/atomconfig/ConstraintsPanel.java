package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel.atomconfig;

import ciss.phase_viewer.inputinterface.InputInterfaceBlockChangeEvent;
import ciss.phase_viewer.inputinterface.InputInterfaceBlockChangeListener;
import ciss.phase_viewer.plugins.projectmanipulator.phase.PhaseInputItems;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.ProjectManipulator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

/**
 * <p>
 * This provides a panel which holds a sub-panel for managing the constraints
 * of the input_variables.dat via an easy-to-use interface.
 * </p>
 */
public class ConstraintsPanel extends ProjectManipulator implements InputInterfaceBlockChangeListener {
    
    private Logger logger = Logger.getLogger(ConstraintsPanel.class.getName());
    
    /**
     *<p>
     * Constructor.
     * </p>
     * @param projectInfo the ProjectInfo instance.
     */
    public ConstraintsPanel(ProjectInfo projectInfo) {
        super(projectInfo);
        projectInfo.getInputInterface().addInputInterfaceBlockChangeListener(this);
    }
    
    /**
     *<p>
     * construct the constraints sub-panel and add it to this panel.
     * </p>
     */
    public void init() {
        add(new ConstraintsSubPanel(projectInfo));
    }
    
    /**
     * <p>
     * construct the sub-panel anew after a block of the input was replaced (e.g. the structure
     * taken from another PHASE input), so it shows the constraints the input now holds.
     * </p>
     */
    public void inputInterfaceBlockChanged(InputInterfaceBlockChangeEvent e) {
        removeAll();
        init();
        revalidate();
    }

    /**
     * <p>
     * A placeholder for initialization for the project. In this panel, this function
     * is not necessary. So we don't need concrete implementation here, but just put
     * a place holder. When you implement your own ProjectManipulator, you may need
     * to implement this. 
     * </p>
     */
    public void initializeProject() {
        
    }

    /**
     * <p>
     * This class represents a sub panel for managing constraints.
     * </p>
     */

    class ConstraintsSubPanel extends PhaseInputItems {
        
        private JButton addButton, deleteButton;
        private JTabbedPane tabbedPane;
        private JComboBox combotype;
        
        /**
         * <p>
         * Constructor.
         * </p>
         * @param pinfo the ProjectInfo instance.
         */
        ConstraintsSubPanel(ProjectInfo pinfo) {
            super(pinfo);
        }
        
        /**
         * Adds one tab for a constraint of the given type. The id is the tab count plus one, so
         * ids are 1-based and equal the tab's position plus one (with 2 tabs open, the new editor
         * gets id 3). If no editor exists for the type, no tab is added and the count does not
         * change.
         */
        private  void  generateConstraintsEditorGUI(String constraintType) {
        	//
        	//number of tabs +1 is set as an id. This means that ID is humanly specifying
        	//which tab the instance of ConstraintsEditor corresponds to.
        	//
        	// A constraint of an unknown type has a block but no tab, so the id is the first free
        	// block number, which is the tab count plus one when every type is known.
        	int id = tabbedPane.getTabCount() + 1;
        	while(inputInterface.getInputInterfacePrimitiveEntry("structure.constrainable"+id+".type").getValue().trim().length() != 0) id++;
        	generateConstraintsEditorGUI(constraintType, id);
        }

        /**
         * Adds one tab for the constraint of the given id, as read from the input.
         */
        private  void  generateConstraintsEditorGUI(String constraintType, int id) {
        	ConstraintsEditor editor
        		= ConstraintsEditor.getEditor(constraintType, projectInfo, id);
		if( editor == null){ //no editor is available for this type.
		    return;
		}
        	tabbedPane.addTab(editor.getNameOfConstraint(), editor);
        	// The tab just added is the last one, at getTabCount()-1, so this call must come after
        	// addTab.
        	tabbedPane.setToolTipTextAt(tabbedPane.getTabCount()-1, editor.getDescriptionOfConstraint());
        }

        public void createGUI() {
            setLayout(new BorderLayout());
            
            //TabbedPane placed at at the center of the panel
            tabbedPane = new JTabbedPane();
            
            //JComboBox and two button(one for addition of the new constraint, and the other for deletion of the constraint
            //these are placed at the south of the panel.
            tabbedPane.setPreferredSize(new Dimension(700, 330));
            // Keeps the tabs in one scrollable row, however many constraints are added.
            tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT );
            JPanel p = new JPanel();
            p.add(tabbedPane);
            
            //select the type of constraint and add a constraint with the specified type.
            combotype = new JComboBox(ConstraintsEditor.CONSTRAINTS);
            addButton = new JButton("add new constraint");
            deleteButton = new JButton("remove selected constraint");
            JPanel pbtn = new JPanel();
            pbtn.setLayout(new BoxLayout(pbtn,BoxLayout.X_AXIS));
            pbtn.add(combotype);
            pbtn.add(addButton);
            pbtn.add(deleteButton);
            
            add(p, BorderLayout.CENTER);
            add(pbtn, BorderLayout.SOUTH);
    	    
            //execute generateConstraintsEditorGUI() for existent constraints
            {
            	// Loads the constraints already in the input. Keys are numbered from 1
            	// (structure.constrainable1.type, structure.constrainable2.type, ...), and the
            	// scan stops at the first blank type. A constraint after a blank slot is never
            	// loaded.
            	int i = 0;
            	while(true){
            		i++;
	            	String typ
	            		= inputInterface.getInputInterfacePrimitiveEntry("structure.constrainable"+String.valueOf(i)+".type").getValue();
	            	if( typ.trim().length()== 0){
	            		break;
	            	}
            		// The input's number is the id, so a constraint of an unknown type, which gets
            		// no tab, leaves the later ones at their own blocks.
            		generateConstraintsEditorGUI(typ, i);
            	}
            }
            
            //start producing tabs as the addButton is pressed.
            addButton.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent arg0) {
        	    // Adds a tab for the type chosen in the combo box. Its id follows from the current
        	    // tab count.
        	    generateConstraintsEditorGUI(combotype.getSelectedItem().toString());
        	}
            });
            
            //delete the selected constraint from the panel.
            deleteButton.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent arg0) {
        	    int index = tabbedPane.getSelectedIndex();
        	    // The cast holds because tabs are only ever added by generateConstraintsEditorGUI,
        	    // which adds ConstraintsEditor instances. When no tab exists, the result is null.
        	    ConstraintsEditor editor = (ConstraintsEditor)tabbedPane.getSelectedComponent();
        	    if( editor == null){ //no constraint is selected.
        		return;
        	    }
        	    // The editor clears its constraint from the input before its tab is dropped.
        	    editor.removeTheCurrentConstraint();
        	    tabbedPane.remove(editor);
        	    //update the ids of ConstraintsEditors
        	    for(int i=0;i<tabbedPane.getTabCount();i++){
        		((ConstraintsEditor)tabbedPane.getComponentAt(i)).setID(i+1);
        	    }
           	}
            });
        }
    }
}
