/*
 * Project-manipulator tab that shows one PrintoutLevelPanelPanel, built from the project's input
 * interface. The content is created in init, not in the constructor. It sits in the NORTH slot of
 * a BorderLayout, so it keeps its preferred height instead of stretching to fill the tab.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel;

import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.ProjectManipulator;

import java.awt.BorderLayout;

import org.apache.log4j.Logger;

public class PrintoutLevelPanel extends ProjectManipulator {
    private  Logger logger = Logger.getLogger(PrintoutLevelPanel.class.getName()); 
    
    public PrintoutLevelPanel(ProjectInfo projectInfo) {
        super(projectInfo);
    }
    
    @Override
    public void init() {
        setLayout(new BorderLayout());
        add(new PrintoutLevelPanelPanel(projectInfo.getInputInterface()), BorderLayout.NORTH);        
        
    }
    
    public void initializeProject() {
        // nothing to change at this moment
    }
}
