/*
 * Supplies two classpath resources to the PreparationPanelBase hooks: the XML spec that describes
 * the tabbed manipulator, and the properties used for input checking. Both paths are absolute, so
 * they resolve from the classpath root and not from this class's package.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel;

import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.plugins.projectmanipulator.PreparationPanelBase;
import ciss.phase_viewer.projectbrowser.ProjectInfo;

import java.net.URL;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PreparationPanel extends PreparationPanelBase  {

	private  Logger logger = Logger.getLogger(PreparationPanel.class.getName());
	private InputInterface inputInterface;
	
	public PreparationPanel(ProjectInfo projectInfo) {
		super(projectInfo);
	}

	@Override
	protected URL getTabbedManipulatorSpec () {
		// Class.getResource returns null when the XML is absent, so the base class receives null
		// rather than an exception.
		return getClass().getResource("/ciss/phase_viewer/plugins/projectmanipulator/phase/tabbed_manipulator_prep.xml");
	}

	@Override
	protected Properties getInputCheckerProps() {
		// A missing or unreadable resource prints the trace and returns null.
        Properties props = new Properties();
        try {
			// getResourceAsStream returns null for a missing file, and Properties.load then throws
			// NullPointerException, which the catch below handles.
			props.load(this.getClass().getResourceAsStream("/ciss/phase_viewer/plugins/projectmanipulator/phase/inputcheck/supported.properties"));
			return props;
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return null;
	}
	
	
	
	
}
