/*
 * Drives the trajectory tab of a PHASE project: each test builds a project on disk, writes an
 * F_DYNM file into it and opens it through the project browser. The helper open creates the
 * project, writes the file pairs, opens the project and waits for the tab to finish reading. Each
 * test then checks one of these: the frame list and table, the viewer and XYZ export, the dynm2tr2
 * run, the diff window, or the reload after a missing file. Swing work runs on the event thread
 * through invokeAndWait, while waits and file checks run on the test thread.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.resultsviewerpanel;

import static ciss.phase_viewer.TestHome.find;
import static ciss.phase_viewer.TestHome.click;
import static ciss.phase_viewer.TestHome.newFrame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.io.ImportFileChooser;
import ciss.phase_viewer.graph.DataPanel;
import ciss.phase_viewer.mainpanel.Chase;
import ciss.phase_viewer.mainpanel.Desk;
import ciss.phase_viewer.plugins.projectmanipulator.phase.resultsviewerpanel.tools.AnimDynmPlPanel;
import ciss.phase_viewer.plugins.projectmanipulator.phase.resultsviewerpanel.tools.DynmDiffPanel;
import ciss.phase_viewer.projectbrowser.ProjectBrowser;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.TabbedProjectManipulator;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowser;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNode;
import ciss.phase_viewer.projectbrowser.tools.NoFilePanel;

import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The trajectory tab of a PHASE project's results, on an F_DYNM file that the test writes.
 */
class TrajectoryPanelTest {
    static final Path BASE = TestHome.HOME.resolve("phase-viewer-projects");
    /**
     * Three frames of two Si atoms in a cubic cell of 10. Each atom line holds its index, three
     * coordinates and three force components. Between frames only the x of each atom changes, so a
     * value such as 2.3 marks atom 2 of frame 2.
     */
    static final String DYNM = "#\n# a_vector = 10.0 0.0 0.0\n# b_vector = 0.0 10.0 0.0\n# c_vector = 0.0 0.0 10.0\n"
	+ "# ntyp = 1 natm = 2\n# (natm->type) 1 1\n# (speciesname) 1 : Si\n#\n"
	+ " cps and forc at (iter_ion, iter_total = 1 10 )\n 1 0.0 0.0 0.0 0.01 0.0 0.0\n 2 2.5 2.5 2.5 -0.01 0.0 0.0\n"
	+ " cps and forc at (iter_ion, iter_total = 2 20 )\n 1 0.1 0.0 0.0 0.005 0.0 0.0\n 2 2.4 2.5 2.5 -0.005 0.0 0.0\n"
	+ " cps and forc at (iter_ion, iter_total = 3 30 )\n 1 0.2 0.0 0.0 0.0 0.0 0.0\n 2 2.3 2.5 2.5 0.0 0.0 0.0\n";

    /** opens a new PHASE project holding the given files and returns its trajectory tab once it is read */
    static Container open(String name, String... files) throws Exception {
	new Chase(false);
	SwingUtilities.invokeAndWait(() -> new ProjectBrowser().createProject(name, "phase"));
	// Arguments after the name come in pairs of file name and content, and an odd count would read
	// past the array. The files are written only after createProject, into the project's own
	// folder.
	for (int i = 0; i < files.length; i += 2) Files.writeString(BASE.resolve(name).resolve(files[i]), files[i + 1]);
	// A one-element array lets the lambda below hand the tab back to this thread.
	TrajectoryPanel[] tab = new TrajectoryPanel[1];
	SwingUtilities.invokeAndWait(() -> {
	    ProjectBrowser browser = new ProjectBrowser();
	    // Every node of the directory tree is visited breadth first, and each one whose project
	    // has this name is opened.
	    for (Object n : Collections.list(find(browser.getContentPane(), ProjectDirBrowser.class).get(0).getRootNode().breadthFirstEnumeration())) {
		ProjectInfo info = ((ProjectDirBrowserNode) n).getProjectInfo();
		if (info.getProjectName().equals(name)) browser.open(info);
	    }
	    tab[0] = find(browser.getContentPane(), TrajectoryPanel.class).get(0);
	});
	// Polls up to 100 times at 100 ms, about ten seconds, until a DataPanel (file read) or a
	// NoFilePanel (no file) appears. On timeout the tab is returned as it stands.
	for (int i = 0; i < 100 && find(tab[0], DataPanel.class).isEmpty() && find(tab[0], NoFilePanel.class).isEmpty(); i++) Thread.sleep(100);
	return tab[0];
    }

    @Test
    void framesAreShownExportedAndTurnedIntoAnimationFiles() throws Exception {
	Container tab = open("traj", "nfdynm.data", DYNM);
	Path dir = BASE.resolve("traj");
	SwingUtilities.invokeAndWait(() -> {
	    JComboBox frames = find(tab, JComboBox.class).get(0);
	    // Four entries for three frames: frames 0, 1 and 2 take indices 1 to 3, so index 3 is the
	    // last frame.
	    assertEquals(4, frames.getItemCount());
	    assertEquals("2", frames.getItemAt(3));
	    JTable table = find(find(tab, DataPanel.class).get(0), JTable.class).get(0);
	    // One row per atom per frame, 3 frames times 2 atoms. Row 5 is atom 2 of frame 2, whose x
	    // in column 2 is 2.3.
	    assertEquals(6, table.getRowCount());
	    assertEquals("2", table.getValueAt(5, 0));
	    assertEquals("2.3", table.getValueAt(5, 2));
	    // frames 1 to 2 in the viewer, then exported
	    // field 0 is the editor of the frame combo, 1 the start
	    find(tab, JTextField.class).get(1).setText("1");
	    click(tab, "viewer");
	    // With start 1 and the end at frame 2, the viewer gets two frames.
	    assertEquals(2, newFrame(MainPanel.class).getACVData().getFrames().size());
	    frames.setSelectedItem("0");
	    click(tab, "viewer");
	    // Choosing frame 0 after the range gives a single frame.
	    assertEquals(1, newFrame(MainPanel.class).getACVData().getFrames().size());
	    // Export is clicked after this block returns, because its file chooser waits for an answer
	    // that TestHome.choose gives from the test thread.
	    SwingUtilities.invokeLater(() -> click(tab, "export"));
	});
	TestHome.choose(ImportFileChooser.XYZ, dir.resolve("frames.xyz").toFile());
	List<String> xyz = Files.readAllLines(dir.resolve("frames.xyz"));
	// Eight lines are two frames of four lines each: atom count, comment line and two atom lines.
	assertEquals(8, xyz.size());
	assertTrue(xyz.get(7).startsWith("Si 1.2171"), xyz.get(7));
	SwingUtilities.invokeAndWait(() -> {
	    click(tab, "run dynm2tr2");
	    AnimDynmPlPanel anim = newFrame(AnimDynmPlPanel.class);
	    click(anim.getContentPane(), "run");
	});
	// Polls up to ten seconds for grid.mol2 before dynm.tr2 is read. dynm.tr2 must open with frame
	// 0 and the first atom at the origin, as in DYNM.
	for (int i = 0; i < 100 && !Files.exists(dir.resolve("grid.mol2")); i++) Thread.sleep(100);
	assertTrue(Files.readString(dir.resolve("dynm.tr2")).startsWith("frame 0\nSi 0.0 0.0 0.0\n"));
    }

    @Test
    void diffComparesTheTrajectoryWithTheChosenVariant() throws Exception {
	// The variant differs only in atom 2's x in the last frame, 2.2 instead of 2.3.
	Container tab = open("reac", "nfdynm.data", DYNM, "nfdynm.data.reac1", DYNM.replace("2.3 2.5", "2.2 2.5"));
	SwingUtilities.invokeAndWait(() -> {
	    click(tab, "diff");
	    List<JTextField> files = find(newFrame(DynmDiffPanel.class).getContentPane(), JTextField.class);
	    // The last two text fields of the diff window must hold the base trajectory and then the
	    // variant.
	    assertTrue(Path.of(files.get(files.size() - 2).getText()).endsWith("reac/nfdynm.data"));
	    assertTrue(Path.of(files.get(files.size() - 1).getText()).endsWith("reac/nfdynm.data.reac1"));
	});
    }

    @Test
    void aMissingTrajectoryShowsNoFilePanelUntilReloaded() throws Exception {
	Container tab = open("notraj");
	// With no files written, the tab shows exactly one NoFilePanel.
	assertEquals(1, find(tab, NoFilePanel.class).size());
	Files.writeString(BASE.resolve("notraj").resolve("nfdynm.data"), DYNM);
	// Once the file exists, reload on the tab's parent must replace the NoFilePanel with a
	// DataPanel; the loop waits up to ten seconds for it.
	SwingUtilities.invokeAndWait(() -> ((TabbedProjectManipulator) tab.getParent()).reload());
	for (int i = 0; i < 100 && find(tab, DataPanel.class).isEmpty(); i++) Thread.sleep(100);
	assertEquals(0, find(tab, NoFilePanel.class).size());
    }

    @Test
    void aSingleFrameAfterARangeIsTheFilesFrameOfThatNumber() throws Exception {
	Container tab = open("traj0", "nfdynm.data", DYNM);
	SwingUtilities.invokeAndWait(() -> {
	    // A range from 1 is shown first, then frame 0 alone. The single frame must be the file's
	    // frame 0, whose atom 1 sits at x 0.0, and not the range's first frame, which would give
	    // 0.1.
	    find(tab, JTextField.class).get(1).setText("1");
	    click(tab, "viewer");
	    newFrame(MainPanel.class);
	    find(tab, JComboBox.class).get(0).setSelectedItem("0");
	    click(tab, "viewer");
	    AtomCoords frame = (AtomCoords) newFrame(MainPanel.class).getACVData().getFrames().get(0);
	    assertEquals(0.0, frame.getAtomList().getAtomAt(0).getDouble()[0], 1e-9);
	});
    }
}
