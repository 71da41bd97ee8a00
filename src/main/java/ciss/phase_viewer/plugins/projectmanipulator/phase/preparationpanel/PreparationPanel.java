package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel;

import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.plugins.projectmanipulator.PreparationPanelBase;
import ciss.phase_viewer.projectbrowser.ProjectInfo;

import java.io.FileInputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Preparation panel whose tab layout and input-check rules are both read from classpath resources
 * under the phase plugin package.
 */
public class PreparationPanel extends PreparationPanelBase  {

	private  Logger logger = Logger.getLogger(PreparationPanel.class.getName());
	private InputInterface inputInterface;
	
	public PreparationPanel(ProjectInfo projectInfo) {
		super(projectInfo);
	}

	@Override
	protected URL getTabbedManipulatorSpec () {
		return getClass().getResource("/ciss/phase_viewer/plugins/projectmanipulator/phase/tabbed_manipulator_prep.xml");
	}

	@Override
	protected Properties getInputCheckerProps() {
		// A missing resource throws here, outside the try; a load failure prints the trace and
		// returns null.
		String file = this.getClass().getResource("/ciss/phase_viewer/plugins/projectmanipulator/phase/inputcheck/supported.properties").getFile();
        Properties props = new Properties();
        try {
			props.load(new FileInputStream(file));
			return props;
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return null;
	}
	
	
	
	
}
