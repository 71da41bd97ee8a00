/*
 * Builds the monitor for an ekcal project's F_ENERG file as the job monitor builds it: the
 * project's file manager gives the monitor's class path, and PluginLoader instantiates it with the
 * project info. monitor streams the file into a JTextArea until stopMonitor. createGraphFrom turns
 * that text into a band graph shown in a GraphPanel, and destroyGraph removes it. The tests cover
 * lines that arrive while the chart is drawing, a spin-polarised file, and stopping and restarting
 * the monitor.
 */
package ciss.phase_viewer.plugins.projectmanipulator.ekcal.file;

import static ciss.phase_viewer.TestHome.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.file.SimpleMonitor;
import ciss.phase_viewer.graph.GraphPanel;
import ciss.phase_viewer.main.PluginLoader;
import ciss.phase_viewer.mainpanel.Chase;
import ciss.phase_viewer.plugins.projectmanipulator.ekcal.EkcalProjectTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.event.ChartProgressEvent;
import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.Test;

/**
 * The monitor of an ekcal project's eigenvalue file, made as the job monitor makes it, following
 * the file on this machine.
 */
class FENERGMonitorTest {
    static final Object HOME = TestHome.HOME;
    /**
     * Cell edges of 6.2831853, about 2π, make each reciprocal vector length 1, so |k| equals the
     * fractional length: (0, 0.5, 0) lies at 0.5.
     */
    static final String INPUT = "accuracy{ num_bands = 2 }\nstructure{ magnetic_state = para\n"
	+ " unit_cell{ a_vector = 6.2831853 0 0\n b_vector = 0 6.2831853 0\n c_vector = 0 0 6.2831853 } }\n";
    /** an fcc cell given by its lengths and angles, whose X point (0, 1/2, 1/2) lies 0.4160 from the origin */
    static final String FCC = "accuracy{ num_bands = 2 }\nstructure{ magnetic_state = para\n"
	+ " unit_cell{ a = 10.68\n b = 10.68\n c = 10.68\n alpha = 60\n beta = 60\n gamma = 60 } }\n";

    /** the graph that the monitor makes, as the job monitor's graph button asks for it */
    static XYDataset graph(SimpleMonitor monitor, JTextArea text) {
	// Opens the graph frame, checks its title and returns the chart's dataset.
	monitor.createGraphFrom(text);
	GraphPanel graph = TestHome.frame(GraphPanel.class);
	assertEquals("monitoring nfenergy.data", graph.getTitle());
	return find(graph.getContentPane(), ChartPanel.class).get(0).getChart().getXYPlot().getDataset();
    }

    @Test
    void linesReadWhileTheChartRedrawsAreGraphedAfterwards() throws Exception {
	new Chase(false);
	// Two k-points, the origin and (0, 1/2, 1/2), with two bands each.
	EkcalProjectTest.open("ekmon", "nfinp.data", FCC, "nfenergy.data", " === energy_eigen_values ===\n ik = 1 ( 0.0 0.0 0.0 )\n -0.5 0.1\n"
			      + " === energy_eigen_values ===\n ik = 2 ( 0.0 0.5 0.5 )\n -0.4 0.2\n");
	String path = EkcalProjectTest.opened.getChaseFileManager().getFile("F_ENERG").getMonitorPath();
	SimpleMonitor monitor = (SimpleMonitor) PluginLoader.instantiate(path, new Object[] {EkcalProjectTest.opened});
	JTextArea text = new JTextArea();
	// the job monitor's graph button, checked at each caret move, once the whole file came in one batch
	boolean[] creatable = new boolean[1];
	// Records whether a graph can be made each time the caret moves, as the text fills.
	text.addCaretListener(e -> creatable[0] = monitor.isGraphCreatable(text));
	// the chart is being drawn while the lines come in
	monitor.chartProgress(new ChartProgressEvent(this, null, ChartProgressEvent.DRAWING_STARTED, 0));
	monitor.monitor(null, text);
	// Polls up to 100 times at 100 ms until the last line has been read.
	for (int i = 0; i < 100 && !text.getText().contains("-0.4 0.2"); i++) Thread.sleep(100);
	monitor.stopMonitor();
	// Drawing ends only after the monitor has stopped, so every line arrived while the chart was
	// drawing, and the graph still holds both k-points.
	monitor.chartProgress(new ChartProgressEvent(this, null, ChartProgressEvent.DRAWING_FINISHED, 100));
	SwingUtilities.invokeAndWait(() -> {
	    assertTrue(creatable[0]);
	    XYDataset data = graph(monitor, text);
	    // One series per band, each with one point per k-point.
	    assertEquals(2, data.getSeriesCount());
	    assertEquals(2, data.getItemCount(0));
	    // |k| from the origin, in Cartesian k, eV
	    assertEquals(0.4160, data.getXValue(1, 1), 1e-4);
	    // Energies are converted from Hartree to eV at 27.2114 eV per Hartree, so 0.2 becomes
	    // about 5.442.
	    assertEquals(0.2 * 27.2114, data.getYValue(1, 1), 1e-6);
	    monitor.destroyGraph();
	});
    }

    @Test
    void aSpinPolarisedFileGivesTheUpAndDownBands() throws Exception {
	new Chase(false);
	String k2 = " === energy_eigen_values ===\n ik =    2 (  0.000000  0.500000  0.000000), ";
	// A ferro magnetic state with nspin = 2 and UP and DOWN blocks at each of two k-points.
	EkcalProjectTest.open("ekmonspin", "nfinp.data", INPUT.replace("para", "ferro"), "nfenergy.data",
			      " num_kpoints = 2\n num_bands = 2\n nspin = 2\n === energy_eigen_values ===\n ik =    1 (  0.000000  0.000000  0.000000), UP\n -0.5 0.1\n"
			      + " === energy_eigen_values ===\n ik =    1 (  0.000000  0.000000  0.000000), DOWN\n -0.45 0.15\n"
			      + k2 + "UP\n -0.4 0.2\n" + k2 + "DOWN\n -0.35 0.25\n");
	String path = EkcalProjectTest.opened.getChaseFileManager().getFile("F_ENERG").getMonitorPath();
	SimpleMonitor monitor = (SimpleMonitor) PluginLoader.instantiate(path, new Object[] {EkcalProjectTest.opened});
	JTextArea text = new JTextArea();
	monitor.monitor(null, text);
	for (int i = 0; i < 100 && !text.getText().contains("-0.35 0.25"); i++) Thread.sleep(100);
	monitor.stopMonitor();
	SwingUtilities.invokeAndWait(() -> {
	    XYDataset data = graph(monitor, text);
	    // up bands 0 and 1, then down bands 0 and 1
	    assertEquals(4, data.getSeriesCount());
	    assertEquals(2, data.getItemCount(3));
	    // The cubic 2π cell puts k = (0, 0.5, 0) at |k| = 0.5.
	    assertEquals(0.5, data.getXValue(3, 1), 1e-6);
	    assertEquals(0.2 * 27.2114, data.getYValue(1, 1), 1e-6);
	    // Series 2 is the first down band, so its first point is -0.45 Hartree converted to eV.
	    assertEquals(-0.45 * 27.2114, data.getYValue(2, 0), 1e-6);
	    assertEquals(0.25 * 27.2114, data.getYValue(3, 1), 1e-6);
	    monitor.destroyGraph();
	});
    }

    @Test
    void playStoppedAndStartedAgainReadsTheFileAnewIntoACleanMonitor() throws Exception {
	new Chase(false);
	String[] blocks = {" === energy_eigen_values ===\n ik = 1 ( 0.0 0.0 0.0 )\n -0.5 0.1\n",
			   " === energy_eigen_values ===\n ik = 2 ( 0.0 0.5 0.0 )\n -0.4 0.2\n"};
	// The eigenvalue file starts empty; each round below appends one block to it.
	EkcalProjectTest.open("ekplay", "nfinp.data", INPUT, "nfenergy.data", "");
	Path file = Path.of(EkcalProjectTest.opened.getProjectDirectory(), "nfenergy.data");
	String path = EkcalProjectTest.opened.getChaseFileManager().getFile("F_ENERG").getMonitorPath();
	SimpleMonitor monitor = (SimpleMonitor) PluginLoader.instantiate(path, new Object[] {EkcalProjectTest.opened});
	JTextArea text = new JTextArea();
	// play, a block comes, stop; twice
	for (String block : blocks) {
	    // Each round starts the monitor, appends a block, waits until the text ends with it and
	    // stops. After the restart the text holds each block exactly once, with nothing doubled
	    // from the first round.
	    SwingUtilities.invokeAndWait(() -> monitor.monitor(null, text));
	    Files.writeString(file, block, StandardOpenOption.APPEND);
	    for (int i = 0; i < 100 && !text.getText().endsWith(block); i++) Thread.sleep(100);
	    monitor.stopMonitor();
	}
	SwingUtilities.invokeAndWait(() -> {
	    assertEquals(blocks[0] + blocks[1], text.getText());
	    XYDataset data = graph(monitor, text);
	    assertEquals(2, data.getItemCount(0));
	    // The second k-point (0, 0.5, 0) in the 2π cell lies at 0.5.
	    assertEquals(0.5, data.getXValue(1, 1), 1e-6);
	    monitor.destroyGraph();
	});
    }
}
