/*
 * Exercises TableForInputInterface in two ways: in the solver panel of a real PHASE project, and
 * as tables built directly on a parsed input file. Afterwards the written file is parsed again
 * with DataManager to check what reached disk. The first test creates and opens the project on the
 * event thread, then reads the saved nfinp.data from the test thread. The other two tests work on
 * temp input files.
 */
package ciss.phase_viewer.primitiveguis.tableforinputinterface;

import static ciss.phase_viewer.TestHome.find;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.inputinterface.DataManager;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.mainpanel.Chase;
import ciss.phase_viewer.plugins.projectmanipulator.PreparationPanelBase;
import ciss.phase_viewer.plugins.projectmanipulator.phase.PhaseConstants;
import ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel.SolverPanelPanel;
import ciss.phase_viewer.projectbrowser.ProjectBrowser;
import ciss.phase_viewer.projectbrowser.ProjectInfo;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowser;
import ciss.phase_viewer.projectbrowser.projectdirbrowser.ProjectDirBrowserNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Tables bound to the input: the solver tables of a PHASE project, and entries shown as a table.
 */
class TableForInputInterfaceTest {
    /**
     * Projects are created under this folder of the test home.
     */
    static final Path BASE = TestHome.HOME.resolve("phase-viewer-projects");

    @Test
    void solverRowsAreAddedEditedAppliedToAllRemovedAndSaved() throws Exception {
	new Chase(false);
	Path dir = BASE.resolve("solver");
	// Creation runs in its own invokeAndWait, so the project exists before the second browser
	// lists it; null means success.
	SwingUtilities.invokeAndWait(() -> assertNull(new ProjectBrowser().createProject("solver", "phase")));
	SwingUtilities.invokeAndWait(() -> {
	    ProjectBrowser browser = new ProjectBrowser();
	    // Walks the project tree breadth-first and opens the node named solver; open returns null
	    // when it succeeds.
	    for (Object n : Collections.list(find(browser.getContentPane(), ProjectDirBrowser.class).get(0).getRootNode().breadthFirstEnumeration())) {
		ProjectInfo info = ((ProjectDirBrowserNode) n).getProjectInfo();
		if (info.getProjectName().equals("solver")) assertNull(browser.open(info));
	    }
	    SolverPanelPanel solver = find(browser.getContentPane(), SolverPanelPanel.class).get(0);
	    TableForInputInterface table = find(solver, TableForInputInterface.class).get(0);
	    assertEquals(0, table.getRowCount());
	    // Apply-to-all on a table with no rows must not fail.
	    table.doApplyToAll("off", 6);
	    for (AbstractButton b : find(solver, AbstractButton.class)) {
		// The grandparent check limits the clicks to add-row buttons beside this table; each
		// matching button is clicked three times.
		if (b.getText().equals("add row") && b.getParent().getParent() == table.getPanel().getParent()) {
		    b.doClick();
		    b.doClick();
		    b.doClick();
		}
	    }
	    assertEquals(3, table.getRowCount());
	    table.setValueAt("lm+msd", 0, 0);
	    table.setValueAt("davidson", 1, 0);
	    table.setValueAt("3", 0, 1);
	    // Writes "off" into column 6 of every row, as the saved rows show.
	    table.doApplyToAll("off", 6);
	    // Selects only row 2, the last and unedited row.
	    table.setRowSelectionInterval(2, 2);
	    for (AbstractButton b : find(solver, AbstractButton.class)) {
		if (b.getText().equals("remove selected rows") && b.getParent().getParent() == table.getPanel().getParent()) b.doClick();
	    }
	    assertEquals(2, table.getRowCount());
	    // save() returns true on success; the data file is parsed again outside the event thread
	    // once this block ends.
	    assertEquals(true, find(browser.getContentPane(), PreparationPanelBase.class).get(0).save());
	});
	DataManager dm = new DataManager(dir.resolve("nfinp.data").toString());
	dm.parse();
	InputInterface saved = dm.getInputInterface();
	// Row 2 was removed, so two rows remain in the saved table.
	assertEquals(2, saved.getInputInterfaceTable("wavefunction_solver.solvers").getTableData().size());
	// Only columns 0, 1 and 6 were set; the other six values are what the added row started with.
	assertArrayEquals(new String[] {"lm+msd", "3", "0.1", "0.1", "1", "linear", "off", "1", "on"},
			  (String[]) saved.getInputInterfaceTable("wavefunction_solver.solvers").getTableData().get(0));
	// Row 1 keeps its solver name and got "off" from the second apply-to-all.
	assertEquals("davidson", ((String[]) saved.getInputInterfaceTable("wavefunction_solver.solvers").getTableData().get(1))[0]);
	assertEquals("off", ((String[]) saved.getInputInterfaceTable("wavefunction_solver.solvers").getTableData().get(1))[6]);
    }

    @Test
    void entriesShownAsATableAreWrittenAndABlankRowRemovesItsEntry() throws Exception {
	Path file = Files.createTempFile("cell", ".data");
	Files.writeString(file, "structure{ unit_cell{ a_vector = 1 0 0\n b_vector = 0 1 0\n c_vector = 0 0 1 } }\n");
	DataManager dm = new DataManager(file.toString(), PhaseConstants.TABLESPEC, false);
	dm.parse();
	InputInterface ii = dm.getInputInterface();
	// The last argument picks the table: 0 shows one row per vector and 1 the lattice constants,
	// as the checks below show.
	TableForInputInterface vectors = new TableForInputInterface(new String[] {"structure.unit_cell"}, ii, null, null, 0);
	TableForInputInterface lengths = new TableForInputInterface(new String[] {"structure.unit_cell"}, ii, null, null, 1);
	// Row 1, column 0 holds the entry name b_vector.
	assertEquals("b_vector", vectors.getValueAt(1, 0));
	// Column 1 is the first component, so setting it rewrites a_vector to "2.5 0 0".
	vectors.setValueAt("2.5", 0, 1);
	assertEquals("2.5 0 0", ii.getInputInterfacePrimitiveEntry("structure.unit_cell.a_vector").getValue());
	// Row 0, column 1 of the second table is the entry a.
	lengths.setValueAt("5.43", 0, 1);
	assertEquals("5.43", ii.getInputInterfacePrimitiveEntry("structure.unit_cell.a").getValue());
	// Blanks the three components of row 2, c_vector.
	for (int i = 1; i < 4; i++) vectors.setValueAt("", 2, i);
	// save writes back to the temp file, which is then parsed again without specs.
	ii.save();
	dm = new DataManager(file.toString());
	dm.parse();
	assertEquals("2.5 0 0", dm.getInputInterface().getInputInterfacePrimitiveEntry("structure.unit_cell.a_vector").getValue());
	// The blanked vector reads back as an empty string.
	assertEquals("", dm.getInputInterface().getInputInterfacePrimitiveEntry("structure.unit_cell.c_vector").getValue());
    }

    @Test
    void aTableWithoutASpecIsShownEmpty() throws Exception {
	Path file = Files.createTempFile("cell", ".data");
	Files.writeString(file, "structure{ unit_cell{ a_vector = 1 0 0 } }\n");
	// Parsed without table specs.
	DataManager plain = new DataManager(file.toString());
	plain.parse();
	DataManager withSpecs = new DataManager(file.toString(), PhaseConstants.TABLESPEC, false);
	withSpecs.parse();
	// an input read without table specs, and a table that the specs do not have
	for (TableForInputInterface table : new TableForInputInterface[] {
		new TableForInputInterface(new String[] {"structure.unit_cell"}, plain.getInputInterface(), null, null, 0),
		new TableForInputInterface(new String[] {"structure.no_such_table"}, withSpecs.getInputInterface(), null)}) {
	    // Neither table gets any columns.
	    assertEquals(0, table.getColumnCount());
	    // The panel still holds the table itself, so an empty table is shown instead of being left
	    // out.
	    assertEquals(table, find(table.getPanel(), TableForInputInterface.class).get(0));
	}
    }
}
