package ciss.phase_viewer.plugins.projectmanipulator.phase.resultsviewerpanel.tools;

import ciss.phase_viewer.primitiveguis.perlscriptexecuters.ChoosableOption;
import ciss.phase_viewer.primitiveguis.perlscriptexecuters.ONOFFOption;
import ciss.phase_viewer.primitiveguis.perlscriptexecuters.PerlScriptOption;
import ciss.phase_viewer.primitiveguis.perlscriptexecuters.RangeOption;

/**
 * Runs band.pl on an eigenvalue file, which draws the band structure into band_structure.eps,
 * with the energy range, the energy unit and the Fermi level line as options.
 */
public class BandPlPanel extends PerlScriptPanel {
	private String energFile;

	/**
	 * Shows the window.
	 * @param title title of the window
	 * @param dir the directory of the eigenvalue file, where the script runs
	 * @param energFile name of the eigenvalue file (F_ENERG)
	 */
	public BandPlPanel(String title, String dir, String energFile) {
		super(title, dir, "band.pl",
		      new PerlScriptOption[] {new RangeOption("erange"), new ChoosableOption("unit", new String[] {"eV", "hartree"}),
					      new ONOFFOption("with_fermi")},
		      new String[] {"band_structure.eps"});
		this.energFile = energFile;
	}

	protected String[] getArguments() {
		return new String[] {energFile};
	}
}
