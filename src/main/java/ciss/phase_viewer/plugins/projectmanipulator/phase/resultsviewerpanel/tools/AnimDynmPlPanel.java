package ciss.phase_viewer.plugins.projectmanipulator.phase.resultsviewerpanel.tools;

import ciss.phase_viewer.primitiveguis.perlscriptexecuters.PerlScriptOption;
import ciss.phase_viewer.primitiveguis.perlscriptexecuters.RangeOption;
import ciss.phase_viewer.primitiveguis.perlscriptexecuters.TextOption;

/**
 * Runs a script that turns a trajectory file into animation files (dynm2tr2.pl: dynm.tr2 and
 * grid.mol2), with the frames to take and their gap as options.
 */
public class AnimDynmPlPanel extends PerlScriptPanel {
	private String dynmFile;

	/**
	 * Shows the window.
	 * @param dir the project directory
	 * @param dynmFile name of the trajectory file in dir
	 * @param script file name of the script
	 * @param outputs files the script writes into dir
	 */
	public AnimDynmPlPanel(String dir, String dynmFile, String script, String[] outputs) {
		super("run " + script, dir, script,
		      new PerlScriptOption[] {new RangeOption("frames"), new TextOption("gap")}, outputs);
		this.dynmFile = dynmFile;
	}

	protected String[] getArguments() {
		return new String[] {dynmFile};
	}
}
