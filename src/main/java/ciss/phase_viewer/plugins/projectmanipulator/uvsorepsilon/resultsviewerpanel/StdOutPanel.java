/*
 * Holds only a logger named after the class, with no other state.
 */
package ciss.phase_viewer.plugins.projectmanipulator.uvsorepsilon.resultsviewerpanel;

import org.apache.log4j.Logger;

public class StdOutPanel {
	@SuppressWarnings("unused")
	private Logger logger = Logger.getLogger( StdOutPanel.class.getName() );
}
