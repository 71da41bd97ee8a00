/*
 * Makes ekcal projects in the test home through open, which creates a project, writes the given
 * files into it, opens it in a new ProjectBrowser and keeps its ProjectInfo in opened for other
 * tests to use. The table helper waits for the band tab's parse, which finishes after open
 * returns. The tests cover the input checks with fixing and saving, the band table before and
 * after a reload, the Fermi-surface view built from fs.data, and the band lists when the spin
 * count changes. FENERG is the eigenvalue file most tests write.
 */
package ciss.phase_viewer.plugins.projectmanipulator.ekcal;

import static ciss.phase_viewer.TestHome.find;
import static ciss.phase_viewer.TestHome.click;
import static ciss.phase_viewer.TestHome.frame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.acviewer.fbz.FBZ;
import ciss.phase_viewer.graph.DataTab;
import ciss.phase_viewer.inputinterface.DataManager;
import ciss.phase_viewer.inputinterface.InputInterfacePrimitiveEntry;
import ciss.phase_viewer.mainpanel.Chase;
import ciss.phase_viewer.mainpanel.Desk;
import ciss.phase_viewer.plugins.projectmanipulator.ekcal.preparationpanel.PreparationPanel;
import ciss.phase_viewer.plugins.projectmanipulator.ekcal.resultsviewerpanel.BandPanel;
import ciss.phase_viewer.plugins.projectmanipulator.ekcal.resultsviewerpanel.ResultsViewerPanel;
import ciss.phase_viewer.plugins.projectmanipulator.phase.resultsviewerpanel.tools.BandPlPanel;
import ciss.phase_viewer.projectbrowser.ProjectBrowser;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.TabbedProjectManipulator;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowser;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNode;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * An ekcal project made and opened in the project browser: its preparation with the input checks,
 * and its band tab on the eigenvalue file that the test writes.
 */
public class EkcalProjectTest {
    static final Path BASE = TestHome.HOME.resolve("phase-viewer-projects");
    /** two bands at eight k-points, the second crossing the Fermi energy */
    static final String FENERG;

    static {
	StringBuilder sb = new StringBuilder(" num_kpoints = 8\n num_bands = 2\n nspin = 1\n");
	// For i from 0 to 7 the block is ik = i + 1 at (0.5, 0.0 or 0.5 in turn, 0.0), with the first
	// band at -0.5 and the second at (i - 4) * 0.1. For i = 0 that gives ik = 1 at (0.5 0.0 0.0)
	// with -0.4, and the second band ends near 0.3, passing the 0.05 used as Fermi energy later.
	for (int i = 0; i < 8; i++) sb.append(" === energy_eigen_values ===\n ik = " + (i + 1) + " ( 0.5 " + (i % 2) * 0.5 + " 0.0 )\n -0.5 " + (i - 4) * 0.1 + "\n");
	FENERG = sb.toString();
    }

    /** the project opened last */
    public static ProjectInfo opened;

    /** makes the project with the given files and opens it */
    public static ProjectBrowser open(String name, String... files) throws Exception {
	ProjectBrowser[] browser = new ProjectBrowser[1];
	// The first browser only creates the project. The files are written after that and before a
	// second browser reads the tree, so the opened project sees them.
	SwingUtilities.invokeAndWait(() -> assertNull(new ProjectBrowser().createProject(name, "ekcal")));
	// files holds name and content pairs; an odd count makes files[i + 1] throw.
	for (int i = 0; i < files.length; i += 2) Files.writeString(BASE.resolve(name).resolve(files[i]), files[i + 1]);
	SwingUtilities.invokeAndWait(() -> {
	    browser[0] = new ProjectBrowser();
	    for (Object n : Collections.list(find(browser[0].getContentPane(), ProjectDirBrowser.class).get(0).getRootNode().breadthFirstEnumeration())) {
		ProjectInfo info = ((ProjectDirBrowserNode) n).getProjectInfo();
		if (info.getProjectName().equals(name)) assertNull(browser[0].open(opened = info));
	    }
	});
	return browser[0];
    }

    /** waits for the band tab's parse; returns the table */
    public static JTable table(ProjectBrowser browser) throws Exception {
	// The band tab adds its DataTab only after its parse, so this polls up to 100 times at 100 ms.
	// If no tab appears, get(0) fails.
	BandPanel band = find(browser.getContentPane(), BandPanel.class).get(0);
	for (int i = 0; i < 100 && find(band, DataTab.class).isEmpty(); i++) Thread.sleep(100);
	JTable[] t = new JTable[1];
	SwingUtilities.invokeAndWait(() -> t[0] = find(band, DataTab.class).get(0).getTable());
	return t[0];
    }

    @Test
    void preparationChecksFixesAndSavesTheInput() throws Exception {
	new Chase(false);
	// delta_eigenvalue 1e-9 is small enough for the convergence check to complain.
	ProjectBrowser browser = open("ekprep", "nfinp.data", "accuracy{ num_bands = 4\n ek_convergence{ delta_eigenvalue = 1e-9 } }\n");
	SwingUtilities.invokeAndWait(() -> {
	    PreparationPanel prep = find(browser.getContentPane(), PreparationPanel.class).get(0);
	    // The second TabbedProjectManipulator in the panel holds the basic tabs, solver first and
	    // printout level second.
	    TabbedProjectManipulator basic = find(prep, TabbedProjectManipulator.class).get(1);
	    assertEquals("solver", basic.getTitleAt(0));
	    assertEquals("printout level", basic.getTitleAt(1));
	    // With false the report names both problems and changes nothing: no charge file yet, and
	    // the tiny delta.
	    String report = prep.checkInput(false);
	    assertTrue(report.contains("charge: NOT OK\nF_CHGT file does not exist."), report);
	    assertTrue(report.contains("ek_convergence: NOT OK\ndelta_eigenvalue is probably too small"), report);
	});
	// Once nfchgt.data exists, the charge check passes.
	Files.writeString(BASE.resolve("ekprep/nfchgt.data"), "charge");
	SwingUtilities.invokeAndWait(() -> {
	    PreparationPanel prep = find(browser.getContentPane(), PreparationPanel.class).get(0);
	    // With true the report shows the fix applied and then the passing check, and save writes
	    // the fixed value.
	    String report = prep.checkInput(true);
	    assertTrue(report.contains("charge: OK"), report);
	    assertTrue(report.contains("ek_convergence: fixed (will set delta_eigenvalue to 1.0e-5 hartree)\nek_convergence: OK"), report);
	    assertTrue(prep.save());
	});
	DataManager dm = new DataManager(BASE.resolve("ekprep/nfinp.data").toString());
	assertTrue(dm.parse());
	InputInterfacePrimitiveEntry delta = dm.getInputInterface().getInputInterfacePrimitiveEntry("accuracy.ek_convergence.delta_eigenvalue");
	// The fixed value is saved as 1e-5 with Hartree as its unit.
	assertEquals("1e-5", delta.getValue());
	assertEquals("Hartree", delta.getUnit());
    }

    @Test
    void bandTabShowsTheEigenvaluesRunsBandPlAndReloads() throws Exception {
	new Chase(false);
	// Keeps the header and only the first k-point block, cutting the text at the second one.
	String first = FENERG.substring(0, FENERG.indexOf(" === energy_eigen_values ===\n ik = 2"));
	ProjectBrowser browser = open("ekband", "nfenergy.data", first, "bandkpt.in", "band path\n2 0 0\n0 2 0\n0 0 2\n");
	JTable table = table(browser);
	// One row for the one k-point. Column 4 is |k|, and columns 5 and 6 hold the two bands.
	assertEquals(1, table.getRowCount());
	assertEquals("|k|", table.getColumnName(4));
	assertEquals("eig2", table.getColumnName(6));
	// The reload button rereads the rewritten file, so the table then has all eight k-points.
	Files.writeString(BASE.resolve("ekband/nfenergy.data"), FENERG);
	SwingUtilities.invokeAndWait(() -> click(find(browser.getContentPane(), ResultsViewerPanel.class).get(0), "reload"));
	table = table(browser);
	assertEquals(8, table.getRowCount());
	assertEquals("1.0", table.getValueAt(1, 4));
	// The first band is -0.5 at every k-point, so row 7 column 5 is -0.5. Table cells hold
	// strings.
	assertEquals("-0.5", table.getValueAt(7, 5));
	SwingUtilities.invokeAndWait(() -> {
	    // The button opens a frame titled run band.pl, disposed of here so it does not stay open.
	    click(find(browser.getContentPane(), BandPanel.class).get(0), "run band.pl");
	    BandPlPanel bandPl = frame(BandPlPanel.class);
	    assertEquals("run band.pl", bandPl.getTitle());
	    bandPl.dispose();
	});
    }

    @Test
    void theFermiSurfaceOpensFromFsDataAndNeedsAFermiEnergy() throws Exception {
	new Chase(false);
	// The three header lines each hold a 2 and a row of the reciprocal lattice, whose second row
	// gives the 0.5 checked below.
	StringBuilder fs = new StringBuilder("2 0.5 0 0\n2 0 0.5 0\n2 0 0 0.5\n");
	// Each line gives grid indices i / 4, i / 2 % 2 and i % 2 with true, so i = 5 gives "1 0 1
	// true". The 2 by 2 by 2 grid has eight points, matching the eight k-points in FENERG.
	for (int i = 0; i < 8; i++) fs.append(i / 4 + " " + i / 2 % 2 + " " + i % 2 + " true\n");
	ProjectBrowser browser = open("ekfs", "nfenergy.data", FENERG + " Fermi energy = 0.05\n", "fs.data", fs.toString());
	table(browser);
	SwingUtilities.invokeAndWait(() -> {
	    BandPanel band = find(browser.getContentPane(), BandPanel.class).get(0);
	    JList list = find(band, JList.class).get(0);
	    // One entry per band. The first band, at -0.5 throughout, renders black; the second, whose
	    // values pass 0.05, renders red.
	    assertEquals(2, list.getModel().getSize());
	    assertEquals(Color.black, list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(0), 0, false, false).getForeground());
	    assertEquals(Color.red, list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(1), 1, false, false).getForeground());
	    // Viewing the second band opens an FBZ frame carrying the file's Fermi energy, the lattice
	    // from fs.data and one value per grid point.
	    list.setSelectedIndex(1);
	    click(band, "view");
	    FBZ fbz = frame(FBZ.class);
	    assertEquals(0.05f, fbz.getFBZData().fermiEnergy);
	    assertEquals(0.5, fbz.getFBZData().reciprocalLattice[1][1]);
	    assertEquals(8, fbz.getAssociatedVolumetricData()[0].getData().length);
	    fbz.dispose();
	});
	// without a Fermi energy only the table is shown
	Files.writeString(BASE.resolve("ekfs/nfenergy.data"), FENERG);
	SwingUtilities.invokeAndWait(() -> click(find(browser.getContentPane(), ResultsViewerPanel.class).get(0), "reload"));
	assertEquals(8, table(browser).getRowCount());
	assertTrue(find(find(browser.getContentPane(), BandPanel.class).get(0), JList.class).isEmpty());
    }

    @Test
    void fsDataEndingInABlankLineShowsTheSurfaceAndFsDataThatDoesNotFitOpensNoZone() throws Exception {
	new Chase(false);
	StringBuilder fs = new StringBuilder("2 0.5 0 0\n2 0 0.5 0\n2 0 0 0.5\n");
	for (int i = 0; i < 8; i++) fs.append(i / 4 + " " + i / 2 % 2 + " " + i % 2 + " true\n");
	// The same grid with a blank line at the end still gives eight values.
	ProjectBrowser browser = open("ekfsblank", "nfenergy.data", FENERG + " Fermi energy = 0.05\n", "fs.data", fs + "\n");
	table(browser);
	SwingUtilities.invokeAndWait(() -> {
	    BandPanel band = find(browser.getContentPane(), BandPanel.class).get(0);
	    find(band, JList.class).get(0).setSelectedIndex(1);
	    click(band, "view");
	    FBZ fbz = frame(FBZ.class);
	    assertEquals(8, fbz.getAssociatedVolumetricData()[0].getData().length);
	    fbz.dispose();
	});
	// 27 grid points with eigenvalues, but F_ENERG has eight k-points
	StringBuilder big = new StringBuilder("3 0.5 0 0\n3 0 0.5 0\n3 0 0 0.5\n");
	// Indices i / 9, i / 3 % 3 and i % 3 make a 3 by 3 by 3 grid of 27 points, which does not
	// match the eight k-points, so view opens no zone.
	for (int i = 0; i < 27; i++) big.append(i / 9 + " " + i / 3 % 3 + " " + i % 3 + " true\n");
	Files.writeString(BASE.resolve("ekfsblank/fs.data"), big.toString());
	SwingUtilities.invokeAndWait(() -> {
	    click(find(browser.getContentPane(), BandPanel.class).get(0), "view");
	    assertNull(frame(FBZ.class));
	});
    }

    @Test
    void aOneSpinFileAfterATwoSpinFileListsItsBands() throws Exception {
	new Chase(false);
	// One k-point with two bands, given once for UP and once for DOWN, together with a Fermi
	// energy.
	String two = " num_kpoints = 1\n num_bands = 2\n nspin = 2\n Fermi energy = 0.05\n === energy_eigen_values ===\n ik = 1 ( 0.0 0.0 0.0), UP\n"
	    + " -0.5 0.1\n === energy_eigen_values ===\n ik = 1 ( 0.0 0.0 0.0), DOWN\n -0.4 0.2\n";
	ProjectBrowser browser = open("ekspin", "nfenergy.data", two, "fs.data", "");
	table(browser);
	// The two-spin file gives two lists. After a reload with a one-spin file there is one, so the
	// count follows the latest file rather than keeping the earlier list.
	assertEquals(2, find(find(browser.getContentPane(), BandPanel.class).get(0), JList.class).size());
	Files.writeString(BASE.resolve("ekspin/nfenergy.data"), FENERG + " Fermi energy = 0.05\n");
	SwingUtilities.invokeAndWait(() -> click(find(browser.getContentPane(), ResultsViewerPanel.class).get(0), "reload"));
	assertEquals(8, table(browser).getRowCount());
	assertEquals(1, find(find(browser.getContentPane(), BandPanel.class).get(0), JList.class).size());
    }
}
