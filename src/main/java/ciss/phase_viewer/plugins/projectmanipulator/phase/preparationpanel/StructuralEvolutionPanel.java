/*
 * Project-manipulator tab whose content is built in the constructor, so it exists as soon as the
 * object does and init adds nothing. A StructuralEvolutionPanelPanel, given the whole ProjectInfo,
 * is shown inside a scroll pane laid out along a horizontal box.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel;

import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.ProjectManipulator;

import javax.swing.BoxLayout;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

public class StructuralEvolutionPanel extends ProjectManipulator {
	private  Logger logger = Logger.getLogger(StructuralEvolutionPanel.class.getName());

    public StructuralEvolutionPanel(ProjectInfo projectInfo) {
        super(projectInfo);
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    	JScrollPane scr = new JScrollPane();
    	// Unlike the other tabs, the inner panel receives the full ProjectInfo and not only its
    	// input interface.
    	scr.getViewport().setView(new StructuralEvolutionPanelPanel(projectInfo));
    	add(scr);


    }

    @Override
	public void init() {
		
	}

    public void initializeProject() {
        // nothing to change at this moment
    }

}
