/*
 * Runs the GUI end to end: it creates and opens a PHASE project, writes its dos.data, has the
 * output interface parse F_DOS and then drives the resulting table panel by its buttons. Swing
 * work runs on the event thread through invokeAndWait, while the test thread waits for the
 * parser's callback and answers the export dialog. The checks follow the table's view order, so
 * moving a column changes what is copied, exported and plotted.
 */
package ciss.phase_viewer.graph;

import static ciss.phase_viewer.TestHome.find;
import static ciss.phase_viewer.TestHome.click;
import static ciss.phase_viewer.TestHome.newFrame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.graph.dataset.DataSetManipulator;
import ciss.phase_viewer.mainpanel.Chase;
import ciss.phase_viewer.mainpanel.Desk;
import ciss.phase_viewer.outputinterface.OutputInterface;
import ciss.phase_viewer.outputinterface.OutputParser;
import ciss.phase_viewer.projectbrowser.ProjectBrowser;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowser;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNode;
import ciss.phase_viewer.projectbrowser.tools.NoFilePanel;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.Test;

/**
 * The tables of a PHASE project's DOS file, as the results tab's output interface shows them.
 */
class DataPanelTest {
    static final Path BASE = TestHome.HOME.resolve("phase-viewer-projects");
    /**
     * Three rows of four columns; the end line is not a row.
     */
    static final String DOS = " No.  E(eV)  dos(eV)  sum(eV)\n  1  -1.0  0.5  0.0\n  2  0.0  1.5  0.5\n  3  1.0  2.0  2.0\n end\n";

    /** opens a new PHASE project holding the given dos.data; returns its project */
    static ProjectInfo open(String name, String dos) throws Exception {
	new Chase(false);
	ProjectInfo[] info = new ProjectInfo[1];
	// The project directory must exist before dos.data is written into it.
	SwingUtilities.invokeAndWait(() -> new ProjectBrowser().createProject(name, "phase"));
	if (dos != null) Files.writeString(BASE.resolve(name).resolve("dos.data"), dos);
	SwingUtilities.invokeAndWait(() -> {
	    ProjectBrowser browser = new ProjectBrowser();
	    // A second browser walks its tree breadth first and opens the project whose name matches;
	    // the array carries the result out of the lambda and stays null if nothing matches.
	    for (Object n : Collections.list(find(browser.getContentPane(), ProjectDirBrowser.class).get(0).getRootNode().breadthFirstEnumeration())) {
		ProjectInfo i = ((ProjectDirBrowserNode) n).getProjectInfo();
		if (i.getProjectName().equals(name)) {
		    browser.open(i);
		    info[0] = i;
		}
	    }
	});
	return info[0];
    }

    /** the F_DOS panel once its parser has read the file */
    static Container parsed(OutputInterface oi) throws Exception {
	CountDownLatch done = new CountDownLatch(1);
	SwingUtilities.invokeAndWait(() -> {
	    // The callback releases the latch once parsing is done.
	    OutputParser p = oi.getParser("F_DOS", () -> done.countDown());
	    // Clearing the flag makes doParse read the file again.
	    p.setParsed(false);
	    p.doParse();
	});
	// Waits up to 10 s; the panel is fetched only after the parse.
	assertTrue(done.await(10, TimeUnit.SECONDS));
	Container[] panel = new Container[1];
	SwingUtilities.invokeAndWait(() -> panel[0] = oi.getDataPanel("F_DOS"));
	return panel[0];
    }

    @Test
    void dosTableIsCopiedExportedAndPlotted() throws Exception {
	ProjectInfo info = open("dos", DOS);
	Container panel = parsed(info.getOutputInterface());
	Path export = BASE.resolve("dos").resolve("export.txt");
	SwingUtilities.invokeAndWait(() -> {
	    JTable table = find(panel, JTable.class).get(0);
	    assertEquals(List.of("No.", "E(eV)", "dos(eV)", "sum(eV)"), List.of(table.getColumnName(0), table.getColumnName(1), table.getColumnName(2), table.getColumnName(3)));
	    assertEquals(3, table.getRowCount());
	    // the user drags "dos(eV)" to the front
	    table.moveColumn(2, 0);
	    click(panel, "to clipboard");
	    try {
		// The copy follows view order: dos, No., E and sum of the first row.
		assertTrue(((String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)).startsWith("0.5\t1\t-1.0\t0.0\n"));
	    } catch (Exception e) {
		throw new AssertionError(e);
	    }
	    // invokeLater lets invokeAndWait return before the export dialog opens, so the test thread
	    // can answer it through TestHome.choose.
	    SwingUtilities.invokeLater(() -> click(panel, "export"));
	});
	TestHome.choose(null, export.toFile());
	// The export writes a header of the view's column names, then rows joined by two spaces.
	assertEquals(List.of("#  dos(eV)  No.  E(eV)  sum(eV)  ", "0.5  1  -1.0  0.0  "), Files.readAllLines(export).subList(0, 2));

	SwingUtilities.invokeAndWait(() -> {
	    JTable table = find(panel, JTable.class).get(0);
	    // quick plot of E(eV) (x) and dos(eV): the view shows dos(eV) first, so it is the domain
	    table.setColumnSelectionInterval(0, 0);
	    table.addColumnSelectionInterval(2, 2);
	    click(panel, "quick plot");
	    // View columns 0 and 2 are dos(eV) and E(eV); the first is the domain, so the series is
	    // E(eV) with the point (0.5, -1.0).
	    XYPlot xy = newFrame(GraphPanel.class).getContentPane().getComponent(0) instanceof ChartPanel cp ? cp.getChart().getXYPlot() : null;
	    XYDataset ds = xy.getDataset();
	    assertEquals("E(eV)", ds.getSeriesKey(0));
	    assertEquals(0.5, ds.getXValue(0, 0));
	    assertEquals(-1.0, ds.getYValue(0, 0));
	    assertEquals("dos(eV)", xy.getDomainAxis().getLabel());

	    // Index 1 of the first combo box makes quick plot draw a pie, keyed by the first column's
	    // text "0.5" with value -1.0.
	    find(panel, JComboBox.class).get(0).setSelectedIndex(1);
	    click(panel, "quick plot");
	    PiePlot pie = (PiePlot) ((ChartPanel) newFrame(GraphPanel.class).getContentPane().getComponent(0)).getChart().getPlot();
	    assertEquals(-1.0, pie.getDataset().getValue("0.5").doubleValue());

	    // plot: sum(eV) over E(eV)
	    click(panel, "plot");
	    DataSetManipulator m = newFrame(DataSetManipulator.class);
	    // Index 1 of the second combo box and list entry 3, sum(eV), add one series of three
	    // points ending at 2.0.
	    find(m.getContentPane(), JComboBox.class).get(1).setSelectedIndex(1);
	    JList list = find(m.getContentPane(), JList.class).get(0);
	    list.setSelectedIndex(3);
	    click(m.getContentPane(), "add");
	    click(m.getContentPane(), "plot");
	    XYDataset sum = ((ChartPanel) newFrame(GraphPanel.class).getContentPane().getComponent(0)).getChart().getXYPlot().getDataset();
	    assertEquals("sum(eV)", sum.getSeriesKey(0));
	    assertEquals(3, sum.getItemCount(0));
	    assertEquals(2.0, sum.getYValue(0, 2));
	});
    }

    @Test
    void aMissingDosFileShowsNoFilePanel() throws Exception {
	ProjectInfo info = open("nodos", null);
	// Without dos.data the F_DOS panel is a NoFilePanel.
	assertTrue(parsed(info.getOutputInterface()) instanceof NoFilePanel);
    }
}
