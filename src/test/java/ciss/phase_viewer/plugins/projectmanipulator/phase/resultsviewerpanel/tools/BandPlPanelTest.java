/*
 * Runs band.pl through BandPlPanel on a small eigenvalue file and checks what the panel prints to
 * its console and which files appear. The helper run clicks the panel's run button on the event
 * thread, then polls the console from the test thread until the script's end line shows. Each test
 * therefore reads the command line, the exit report and the output check as one text.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.resultsviewerpanel.tools;

import static ciss.phase_viewer.TestHome.find;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * band.pl run from its panel on an eigenvalue file, with the options the panel's fields make.
 */
class BandPlPanelTest {
    static final Path HOME = TestHome.HOME;

    /** clicks "run" and waits for the script's end; returns the console text */
    static String run(PerlScriptPanel panel) throws Exception {
	SwingUtilities.invokeAndWait(() -> {
	    // Every button labelled run is clicked.
	    for (AbstractButton b : find(panel.getContentPane(), AbstractButton.class)) if (b.getText().equals("run")) b.doClick();
	});
	JTextArea console = find(panel.getContentPane(), JTextArea.class).get(0);
	// Polls up to 100 times at 100 ms. On timeout the text read so far is returned, and the
	// assertions print it.
	for (int i = 0; i < 100 && !console.getText().contains(" ended with "); i++) Thread.sleep(100);
	String[] text = new String[1];
	SwingUtilities.invokeAndWait(() -> text[0] = console.getText());
	return text[0];
    }

    @Test
    void bandStructureIsDrawnWithTheChosenOptions() throws Exception {
	Path dir = Files.createTempDirectory(HOME, "band");
	// Two k-points with two bands each, one spin and a Fermi level.
	Files.writeString(dir.resolve("nfenergy.data"), " num_kpoints = 2\n num_bands = 2\n nspin = 1\n Fermi energy level = 0.10\n"
			  + " === energy_eigen_values ===\n ik = 1 ( 0.0 0.0 0.0 )\n -0.20 0.05\n"
			  + " === energy_eigen_values ===\n ik = 2 ( 0.5 0.0 0.0 )\n -0.10 0.15\n");
	BandPlPanel[] panel = new BandPlPanel[1];
	SwingUtilities.invokeAndWait(() -> {
	    panel[0] = new BandPlPanel("run band.pl", dir.toString(), "nfenergy.data");
	    // The first check box adds -with_fermi, and the first two fields become the -erange bounds
	    // -6 and 5.
	    find(panel[0].getContentPane(), JCheckBox.class).get(0).setSelected(true);
	    find(panel[0].getContentPane(), JTextField.class).get(0).setText("-6");
	    find(panel[0].getContentPane(), JTextField.class).get(1).setText("5");
	});
	String out = run(panel[0]);
	assertTrue(out.startsWith("perl "), out);
	assertTrue(out.contains("band.pl -erange=-6,5 -unit=eV -with_fermi nfenergy.data"), out);
	assertTrue(out.contains("band.pl ended with 0\nband_structure.eps written"), out);
	assertTrue(Files.readString(dir.resolve("band_structure.eps")).contains("setdash"));
    }

    @Test
    void aFailingScriptIsReportedWithItsMissingOutputs() throws Exception {
	Path dir = Files.createTempDirectory(HOME, "band");
	BandPlPanel[] panel = new BandPlPanel[1];
	// No nfenergy.data is written, so the script must fail to read it and the panel must report
	// the EPS file as missing.
	SwingUtilities.invokeAndWait(() -> panel[0] = new BandPlPanel("run band.pl", dir.toString(), "nfenergy.data"));
	String out = run(panel[0]);
	assertTrue(out.contains("can't read nfenergy.data"), out);
	assertTrue(out.contains("band_structure.eps missing"), out);
    }
}
