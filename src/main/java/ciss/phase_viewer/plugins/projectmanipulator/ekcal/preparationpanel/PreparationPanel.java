package ciss.phase_viewer.plugins.projectmanipulator.ekcal.preparationpanel;

import ciss.phase_viewer.plugins.projectmanipulator.PreparationPanelBase;
import ciss.phase_viewer.projectbrowser.ProjectInfo;

import java.net.URL;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Preparation tab of ekcal projects: its tabs and input checks are read from classpath resources
 * under the ekcal plugin package.
 */
public class PreparationPanel extends PreparationPanelBase {
	private Logger logger = Logger.getLogger(PreparationPanel.class.getName());

	public PreparationPanel(ProjectInfo projectInfo) {
		super(projectInfo);
	}

	@Override
	protected URL getTabbedManipulatorSpec() {
		return getClass().getResource("/ciss/phase_viewer/plugins/projectmanipulator/ekcal/tabbed_manipulator_prep.xml");
	}

	/**
	 * @return the checkers (name = class), or null if the list can't be read
	 */
	@Override
	protected Properties getInputCheckerProps() {
		Properties props = new Properties();
		try {
			props.load(getClass().getResourceAsStream("/ciss/phase_viewer/plugins/projectmanipulator/ekcal/inputcheck/supported.properties"));
			return props;
		} catch (Exception exc) {
			logger.error("failed to read the input checks: " + exc);
			return null;
		}
	}
}
