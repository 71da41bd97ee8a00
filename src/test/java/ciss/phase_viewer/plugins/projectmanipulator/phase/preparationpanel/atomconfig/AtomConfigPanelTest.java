/*
 * Checks the atomic-structure tab of a PHASE project. Each test creates a project with the given
 * input and opens the tab through ConstraintsPanelTest.open, edits it on the event thread, then
 * calls saved(). saved() runs the preparation panel's save and parses nfinp.data again from disk.
 * row() reads the atom table of that result, and B turns the bohr lengths of the SI input into the
 * angstrom values expected after conversions. The tests cover unit and coordinate conversion, atom
 * edits through the AtomEditor frame, the element list, import and export through the file
 * chooser, and the view and zone buttons.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel.atomconfig;

import static ciss.phase_viewer.TestHome.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.atomcoord.AtomEditor;
import ciss.phase_viewer.atomcoord.io.ImportFileChooser;
import ciss.phase_viewer.common.StringConstants;
import ciss.phase_viewer.inputinterface.DataManager;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.mainpanel.Chase;
import ciss.phase_viewer.mainpanel.Desk;
import ciss.phase_viewer.plugins.projectmanipulator.PreparationPanelBase;
import ciss.phase_viewer.primitiveguis.ChoicePanelPhase;
import ciss.phase_viewer.primitiveguis.ChoicePanelPhaseUnit;
import ciss.phase_viewer.primitiveguis.tableforinputinterface.TableForInputInterface;
import ciss.phase_viewer.projectbrowser.ProjectBrowser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The atomic-structure tab of a PHASE project's preparation: conversions, atom edits, import and
 * export.
 */
class AtomConfigPanelTest {
    static final Path BASE = TestHome.HOME.resolve("phase-viewer-projects");
    /**
     * Angstrom per bohr, so a length of n bohr is expected as n * B angstrom.
     */
    static final double B = 0.52917725;

    static AtomConfigPanel open(String name, String input, PreparationPanelBase[] prep) throws Exception {
	new Chase(false);
	SwingUtilities.invokeAndWait(() -> assertNull(new ProjectBrowser().createProject(name, "phase")));
	Files.writeString(BASE.resolve(name + "/nfinp.data"), input);
	AtomConfigPanel[] panel = new AtomConfigPanel[1];
	// The atom tab is searched from the parent of the constraints tab. This only works while both
	// panels share that container, and it also fills prep for later saves.
	SwingUtilities.invokeAndWait(() -> panel[0] = find(ConstraintsPanelTest.open(name, prep).getParent(), AtomConfigPanel.class).get(0));
	return panel[0];
    }

    /**
     * A 10-bohr cube with one mobile Si at internal (0.5, 0.25, 0), which is (5, 2.5, 0) bohr in
     * cartesian terms.
     */
    static final String SI = "structure{\n unit_cell{\n #units bohr\n a_vector = 10 0 0\n b_vector = 0 10 0\n c_vector = 0 0 10\n }\n"
	+ " atom_list{ coordinate_system = internal\n atoms{\n #units bohr\n #tag element rx ry rz mobile\n Si 0.5 0.25 0 on\n }}\n}\n";

    static void click(java.awt.Container c, String text, int n) {
	// Clicks the n-th button, counted from zero, with the exact text; get() throws if there are
	// fewer.
	find(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).skip(n).findFirst().get().doClick();
    }

    /** the input as the tab saves it */
    static InputInterface saved(String name, PreparationPanelBase[] prep) throws Exception {
	// The save runs on the event thread, and the file is then parsed fresh so the result reflects
	// only what was written.
	SwingUtilities.invokeAndWait(() -> assertTrue(prep[0].save()));
	DataManager dm = new DataManager(BASE.resolve(name + "/nfinp.data").toString());
	dm.parse();
	return dm.getInputInterface();
    }

    static String[] row(InputInterface ii, int r) {
	// A row is element, rx, ry, rz and mobile, in the order of the #tag line.
	return (String[]) ii.getInputInterfaceTable(StringConstants.phase_atom_tag).getTableData().get(r);
    }

    @Test
    void unitCellSchemeAndCoordinateSystemAreConverted() throws Exception {
	PreparationPanelBase[] prep = new PreparationPanelBase[1];
	AtomConfigPanel panel = open("acp1", SI, prep);
	SwingUtilities.invokeAndWait(() -> {
	    // Every convert box is ticked. The assertions below expect the numbers to be rescaled and
	    // not only relabelled.
	    for (JCheckBox cb : find(panel, JCheckBox.class)) if (cb.getText().equals("convert")) cb.setSelected(true);
	    find(panel, ChoicePanelPhaseUnit.class).get(0).getComboBox().setSelectedItem("angstrom");
	    // The coordinate-system choice is the first ChoicePanelPhase that is not a unit choice.
	    find(panel, ChoicePanelPhase.class).stream().filter(c -> !(c instanceof ChoicePanelPhaseUnit)).findFirst().get()
		.getComboBox().setSelectedItem("cartesian");
	    // The first combo with exactly two entries selects the cell scheme. Index 1 leads to a, b,
	    // c and angles being saved and a_vector being left empty.
	    find(panel, JComboBox.class).stream().filter(c -> c.getItemCount() == 2).findFirst().get().setSelectedIndex(1);
	});
	InputInterface ii = saved("acp1", prep);
	assertEquals("angstrom", ii.getInputInterfacePrimitiveEntry("structure.atom_list.atoms.units").getUnit());
	// rx = 0.5 * 10 bohr = 5 bohr, which is 5 * B angstrom; ry = 0.25 * 10 = 2.5 bohr.
	assertEquals(5 * B, Double.parseDouble(row(ii, 0)[1]), 1e-6);
	assertEquals(2.5 * B, Double.parseDouble(row(ii, 0)[2]), 1e-6);
	assertEquals(10 * B, Double.parseDouble(ii.getInputInterfacePrimitiveEntry("structure.unit_cell.a").getValue()), 1e-6);
	// The cube's angle gamma comes out as 90 degrees.
	assertEquals(90, Double.parseDouble(ii.getInputInterfacePrimitiveEntry("structure.unit_cell.gamma").getValue()), 1e-6);
	assertEquals("", ii.getInputInterfacePrimitiveEntry("structure.unit_cell.a_vector").getValue());
	// The table shown in the panel holds the converted value too, not only the saved file.
	SwingUtilities.invokeAndWait(() -> assertEquals(5 * B, Double.parseDouble(atomTable(panel).getValueAt(0, 1).toString()), 1e-6));
    }

    static JTable atomTable(AtomConfigPanel panel) {
	// The atom table is the first TableForInputInterface with five columns.
	return find(panel, TableForInputInterface.class).stream().filter(t -> t.getColumnCount() == 5).findFirst().get();
    }

    static AtomEditor editor() {
	return find(Desk.getDesktop(), AtomEditor.class).stream().filter(AtomEditor::isVisible).findFirst().get();
    }

    static void field(AtomEditor e, String name, String value) {
	// A field matches when its own name or its parent's name equals the given one.
	find(e.getContentPane(), JTextField.class).stream().filter(f -> name.equals(f.getName()) || f.getParent() != null
	    && name.equals(f.getParent().getName())).findFirst().get().setText(value);
    }

    @Test
    void atomsAreAddedEditedAndRemoved() throws Exception {
	PreparationPanelBase[] prep = new PreparationPanelBase[1];
	AtomConfigPanel panel = open("acp2", SI, prep);
	SwingUtilities.invokeAndWait(() -> {
	    // The new O atom at rx 0.75 is appended after the existing Si and becomes row 1.
	    click(panel, "add atom", 0);
	    AtomEditor e = editor();
	    ((JComboBox) find(e.getContentPane(), JComboBox.class).get(0)).setSelectedItem("O");
	    field(e, "rx", "0.75");
	    click(e.getContentPane(), "apply", 0);
	    JTable atoms = atomTable(panel);
	    atoms.setRowSelectionInterval(0, 0);
	    // Row 0 is edited through a second editor, in which Si is changed to Ge.
	    click(panel, "edit", 0);
	    ((JComboBox) find(editor().getContentPane(), JComboBox.class).get(0)).setSelectedItem("Ge");
	    click(editor().getContentPane(), "apply", 0);
	});
	InputInterface ii = saved("acp2", prep);
	assertEquals("Ge", row(ii, 0)[0]);
	assertEquals("O", row(ii, 1)[0]);
	assertEquals("0.75", row(ii, 1)[1]);
	// The added atom gets mobile on without being set in the editor.
	assertEquals("on", row(ii, 1)[4]);
	SwingUtilities.invokeAndWait(() -> {
	    JTable atoms = atomTable(panel);
	    atoms.setRowSelectionInterval(0, 0);
	    // Removing the selected row 0 leaves the O atom as the only row.
	    click(panel, "remove", 0);
	});
	ii = saved("acp2", prep);
	assertEquals(1, ii.getInputInterfaceTable(StringConstants.phase_atom_tag).getTableData().size());
	assertEquals("O", row(ii, 0)[0]);
    }

    @Test
    void theElementListFollowsTheElementsOfTheAtoms() throws Exception {
	PreparationPanelBase[] prep = new PreparationPanelBase[1];
	// An element list naming only Si is put before atom_list.
	AtomConfigPanel panel = open("acp5", SI.replace(" atom_list{", " element_list{ #tag element atomicnumber\n Si 14\n }\n atom_list{"), prep);
	// Changing the only atom to C rewrites the element list to a single C row instead of adding
	// one.
	SwingUtilities.invokeAndWait(() -> atomTable(panel).setValueAt("C", 0, 0));
	Vector rows = saved("acp5", prep).getInputInterfaceTable("structure.element_list").getTableData();
	assertEquals(1, rows.size());
	assertEquals("C", ((String[]) rows.get(0))[0]);
    }

    /** clicks the button, and in the file chooser it opens picks the format and the file */
    static void choose(AtomConfigPanel panel, String button, String type, File file) throws Exception {
	// invokeLater lets this thread go on to TestHome.choose without waiting for the click to
	// finish.
	SwingUtilities.invokeLater(() -> click(panel, button, 0));
	TestHome.choose(type, file);
    }

    @Test
    void structuresAreImportedAndExportedThenReadBack() throws Exception {
	PreparationPanelBase[] prep = new PreparationPanelBase[1];
	AtomConfigPanel panel = open("acp3", SI, prep);
	Path cif = BASE.resolve("acp3/NaCl.cif");
	// NaCl in space group 225 with a = 5.64 angstrom. The two listed sites are expected to expand
	// to 8 atoms, 4 of them Na.
	Files.writeString(cif, "data_NaCl\n_symmetry_Int_Tables_number 225\n_cell_length_a 5.64\n_cell_length_b 5.64\n_cell_length_c 5.64\n"
			  + "_cell_angle_alpha 90\n_cell_angle_beta 90\n_cell_angle_gamma 90\nloop_\n_atom_site_label\n_atom_site_type_symbol\n"
			  + "_atom_site_fract_x\n_atom_site_fract_y\n_atom_site_fract_z\nNa1 Na 0 0 0\nCl1 Cl 0.5 0.5 0.5\n");
	choose(panel, "Import", ImportFileChooser.CIF, cif.toFile());
	InputInterface ii = saved("acp3", prep);
	assertEquals(8, ii.getInputInterfaceTable(StringConstants.phase_atom_tag).getTableData().size());
	// The cell is saved in bohr: 5.64 / B is about 10.658, the first number of a_vector.
	assertEquals(5.64 / B, Double.parseDouble(ii.getInputInterfacePrimitiveEntry("structure.unit_cell.a_vector").getValue().trim().split("\\s+")[0]), 1e-6);
	Vector<String> elements = new Vector<String>();
	for (int r = 0; r < 8; r++) elements.add(row(ii, r)[0]);
	assertEquals(4, elements.stream().filter("Na"::equals).count());

	Path xyz = BASE.resolve("acp3/NaCl.xyz");
	choose(panel, "Export", ImportFileChooser.XYZ, xyz.toFile());
	// The first line of the exported XYZ file is the atom count.
	assertEquals("8", Files.readAllLines(xyz).get(0));
	// Importing the exported file back must give the same elements and coordinates, row by row, to
	// within 1e-6.
	choose(panel, "Import", ImportFileChooser.XYZ, xyz.toFile());
	InputInterface back = saved("acp3", prep);
	for (int r = 0; r < 8; r++) {
	    assertEquals(row(ii, r)[0], row(back, r)[0]);
	    for (int i = 1; i < 4; i++) assertEquals(Double.parseDouble(row(ii, r)[i]), Double.parseDouble(row(back, r)[i]), 1e-6);
	}

	Path other = BASE.resolve("acp3/other.data");
	Files.writeString(other, SI.replace("Si 0.5", "Ge 0.5"));
	// An empty format string is passed for this button, and the atoms of the other input replace
	// the current ones.
	choose(panel, "from PHASE input", "", other.toFile());
	back = saved("acp3", prep);
	assertEquals(1, back.getInputInterfaceTable(StringConstants.phase_atom_tag).getTableData().size());
	assertEquals("Ge", row(back, 0)[0]);
    }

    @Test
    void theViewAndBrillouinZoneButtonsShowTheStructureAndItsZone() throws Exception {
	PreparationPanelBase[] prep = new PreparationPanelBase[1];
	AtomConfigPanel panel = open("acp4", SI, prep);
	// Each click and the following lookup run in separate event tasks, so the lookup happens only
	// after the click's task has finished.
	SwingUtilities.invokeAndWait(() -> click(panel, "View", 0));
	SwingUtilities.invokeAndWait(() -> {
	    ciss.phase_viewer.acviewer.MainPanel viewer = find(Desk.getDesktop(), ciss.phase_viewer.acviewer.MainPanel.class).get(0);
	    assertTrue(viewer.isVisible());
	    // The viewer is disposed so it does not stay on the desktop.
	    viewer.dispose();
	});
	SwingUtilities.invokeAndWait(() -> click(panel, "Brillouin zone", 0));
	SwingUtilities.invokeAndWait(() -> {
	    ciss.phase_viewer.acviewer.fbz.FBZ zone = find(Desk.getDesktop(), ciss.phase_viewer.acviewer.fbz.FBZ.class).get(0);
	    assertEquals(6, zone.getFBZ().getPlanes().length); // the cube of the simple cubic cell
	    zone.dispose();
	});
    }
}
