/*
 * Gives the base preparation panel this plugin's two classpath resources: an XML spec for the
 * tabbed manipulator and a properties file for the input checker.
 */
package ciss.phase_viewer.plugins.projectmanipulator.uvsorepsilon.preparationpanel;

import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.plugins.projectmanipulator.PreparationPanelBase;
import ciss.phase_viewer.projectbrowser.ProjectInfo;

import java.net.URL;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PreparationPanel extends PreparationPanelBase {
	@SuppressWarnings("unused")
	private Logger logger = Logger.getLogger( PreparationPanel.class.getName() );
	@SuppressWarnings("unused")
	private InputInterface inputInterface;
	
	public PreparationPanel(ProjectInfo projectInfo) {
		super(projectInfo);
	}
	
	@Override
	protected URL getTabbedManipulatorSpec() {
		return getClass().getResource("/ciss/phase_viewer/plugins/projectmanipulator/uvsorepsilon/tabbed_manipulator_prep.xml");
	}
	
	@Override
	protected Properties getInputCheckerProps() {
		Properties props = new Properties();
		try {
			props.load(getClass().getResourceAsStream("/ciss/phase_viewer/plugins/projectmanipulator/uvsorepsilon/inputcheck/supported.properties"));
			return props;
		} catch (Exception exc) {
			exc.printStackTrace();
			// Any failure, including a missing file whose null stream makes load throw, prints the
			// trace and returns null, so callers must handle null.
			return null;
		}
	}
}
