/*
 * Project-manipulator tab that hosts a SolverPanelPanel built from the project's input interface.
 * The panel is added in init. It is placed in BorderLayout.NORTH, so it keeps its preferred height
 * rather than filling the whole tab.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel;

import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.ProjectManipulator;

import java.awt.BorderLayout;

import org.apache.log4j.Logger;

public class SolverPanel extends ProjectManipulator {
    private  Logger logger = Logger.getLogger(SolverPanel.class.getName());
    
    public SolverPanel(ProjectInfo projectInfo) {
        super(projectInfo);
    }
    
    @Override
    public void init() {
        setLayout(new BorderLayout());
        add(new SolverPanelPanel(projectInfo.getInputInterface()), BorderLayout.NORTH);        
        
    }
    
    public void initializeProject() {
        // nothing to change at this moment
    }
}
