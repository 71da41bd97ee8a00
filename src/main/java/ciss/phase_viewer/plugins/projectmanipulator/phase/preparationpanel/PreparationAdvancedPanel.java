/*
 * Shows the advanced preparation tabs, loaded from an XML resource, inside a titled single-row
 * grid. Before adding them, init makes sure the project has an InputInterface. When none is set,
 * it parses the project's F_INP input file against PhaseConstants.TABLESPEC and stores the result,
 * so the tabs have input data to work on.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel;

import ciss.phase_viewer.inputinterface.DataManager;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.plugins.projectmanipulator.phase.PhaseConstants;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.ProjectManipulator;
import ciss.phase_viewer.projectbrowser.TabbedProjectManipulator;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.net.URL;

import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

public class PreparationAdvancedPanel extends ProjectManipulator{

    private Logger logger = Logger.getLogger(PreparationAdvancedPanel.class.getName());

    public PreparationAdvancedPanel(ProjectInfo projectInfo_){
	super(projectInfo_);
	initComponents();
    }

    private void initComponents(){

	setLayout(new GridLayout(1, 0));
	setBorder(new TitledBorder(null, "Preparation panel (advanced)", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("MS Sans Serif", Font.PLAIN, 11), new Color(0, 0, 102)));
    }

    public void init(){
	// Parsing happens only when the project has no interface yet; a later init finds it set and
	// skips the file.
	if(projectInfo.getInputInterface()==null){
	    String nfinp = projectInfo.getProjectDirectory() + System.getProperty("file.separator") + 
		projectInfo.getChaseFileManager().getFile("F_INP").getFileName();
	    URL url = PhaseConstants.TABLESPEC;
	    DataManager dm = new DataManager(nfinp, url, false);
	    // parse runs before getInputInterface, so the interface stored on the project reflects the
	    // file's contents.
	    dm.parse();
	    InputInterface inputInterface = dm.getInputInterface();
	    projectInfo.setInputInterface(inputInterface);
	}
	URL url = getClass().getResource("/ciss/phase_viewer/plugins/projectmanipulator/phase/tabbed_manipulator_prep_adv.xml");
	add(new TabbedProjectManipulator(url, projectInfo));
    }

    public void initializeProject(){}

}
