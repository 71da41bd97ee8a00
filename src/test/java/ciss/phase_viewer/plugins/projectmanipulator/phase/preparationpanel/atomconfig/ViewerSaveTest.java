/*
 * Checks the atom viewer that the View button of the atomic-structure tab opens. view() creates
 * the project, clicks View and waits; delete() selects atoms directly on the scene and sends a
 * Delete key press to the 3D canvas; menu() clicks menu items by their text. After the viewer's
 * File Save, saved() from AtomConfigPanelTest saves the preparation tab and parses the input
 * again. The after-each step disposes every internal frame, so the get(0) lookup in view() finds
 * only the current test's viewer.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel.atomconfig;

import static ciss.phase_viewer.TestHome.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.mainpanel.Desk;
import ciss.phase_viewer.plugins.projectmanipulator.PreparationPanelBase;

import java.awt.event.KeyEvent;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The atom viewer opened from a project's atomic-structure tab hands an edit back to the input.
 */
class ViewerSaveTest {

    @AfterEach
    void close() throws Exception {
	SwingUtilities.invokeAndWait(() -> {
	    for (JInternalFrame f : Desk.getDesktop().getAllFrames()) f.dispose();
	});
    }

    static void menu(MainPanel mp, String menu, String item) {
	for (JMenu m : find(mp.getJMenuBar(), JMenu.class)) {
	    // Only menus with the given text are searched, and each of their items with the item text
	    // is clicked.
	    for (int i = 0; m.getText().equals(menu) && i < m.getItemCount(); i++) {
		if (m.getItem(i).getText().equals(item)) m.getItem(i).doClick();
	    }
	}
    }

    /** the viewer opened from the atomic-structure tab of a new project with that input */
    static MainPanel view(String name, String input, PreparationPanelBase[] prep) throws Exception {
	AtomConfigPanel panel = AtomConfigPanelTest.open(name, input, prep);
	MainPanel[] viewer = new MainPanel[1];
	SwingUtilities.invokeAndWait(() -> {
	    AtomConfigPanelTest.click(panel, "View", 0);
	    viewer[0] = find(Desk.getDesktop(), MainPanel.class).get(0);
	});
	// The tests read the scene's atoms with no other wait, so they depend on this fixed pause.
	Thread.sleep(1500);
	return viewer[0];
    }

    /** selects the atoms and presses Delete */
    static void delete(MainPanel mp, int... atoms) {
	for (int i : atoms) mp.getScene().getTGAtom().getAtomObjects()[i].setSelected(true);
	// The key press carries no modifiers and an undefined key character, only the Delete key code.
	mp.getJCanvas3D().dispatchEvent(new KeyEvent(mp.getJCanvas3D(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
    }

    @Test
    void atomsRemovedInTheViewerAreUndoneRedoneAndRemovedFromTheInputOnSave() throws Exception {
	// Three atoms in order: Si, O at (0.5, 0.4, 0), and Si at (0.1, 0.1, 0.1).
	String input = AtomConfigPanelTest.SI.replace(" Si 0.5 0.25 0 on\n", " Si 0.5 0.25 0 on\n O 0.5 0.4 0 on\n Si 0.1 0.1 0.1 on\n");
	PreparationPanelBase[] prep = new PreparationPanelBase[1];
	MainPanel mp = view("viewersave", input, prep);
	assertEquals(3, mp.getScene().getTGAtom().getAtomObjects().length);
	SwingUtilities.invokeAndWait(() -> {
	    // Removing the O atom, index 1, goes through undo and redo before the save, so the save
	    // reflects the redone state.
	    delete(mp, 1);
	    menu(mp, "Edit", "Undo");
	    assertEquals(3, mp.getScene().getTGAtom().getAtomObjects().length);
	    menu(mp, "Edit", "Redo");
	    assertEquals(2, mp.getScene().getTGAtom().getAtomObjects().length);
	    menu(mp, "File", "Save");
	});
	InputInterface ii = AtomConfigPanelTest.saved("viewersave", prep);
	assertEquals(2, ii.getInputInterfaceTable(ciss.phase_viewer.common.StringConstants.phase_atom_tag).getTableData().size());
	// The third atom moves up to row 1 with its coordinates kept, which shows the removal did not
	// reorder or shift the others.
	assertEquals("Si", AtomConfigPanelTest.row(ii, 1)[0]);
	assertEquals(0.1, Double.parseDouble(AtomConfigPanelTest.row(ii, 1)[2]), 1e-6);
    }

    @Test
    void atomsAtZeroStayAtZeroWhenTheViewerSavesBack() throws Exception {
	// Cartesian angstrom coordinates, in which the first Si has rx exactly 0.
	String input = "structure{\n unit_cell{\n #units angstrom\n a = 5.429, b = 5.429, c = 5.429, alpha = 90, beta = 90, gamma = 90\n }\n"
	    + " atom_list{ coordinate_system = cartesian\n atoms{\n #units angstrom\n #tag element rx ry rz mobile\n Si 0 2.7145 2.7145 on\n Si 1 1 1 on\n }}\n}\n";
	PreparationPanelBase[] prep = new PreparationPanelBase[1];
	MainPanel mp = view("viewerzero", input, prep);
	SwingUtilities.invokeAndWait(() -> {
	    delete(mp, 1);
	    menu(mp, "File", "Save");
	});
	// After the viewer's save the zero coordinate comes back as the text "0".
	assertEquals("0", AtomConfigPanelTest.row(AtomConfigPanelTest.saved("viewerzero", prep), 0)[1]);
    }

    @Test
    void oneUndoBringsBackAllTheAtomsDeletedAtOnce() throws Exception {
	String input = AtomConfigPanelTest.SI.replace(" Si 0.5 0.25 0 on\n", " Si 0.5 0.25 0 on\n O 0.5 0.4 0 on\n Si 0.1 0.1 0.1 on\n");
	MainPanel mp = view("viewerundo", input, new PreparationPanelBase[1]);
	SwingUtilities.invokeAndWait(() -> {
	    // Atoms 0 and 2 go in one key press. A single undo restores all three atoms and a single
	    // redo leaves one.
	    delete(mp, 0, 2);
	    menu(mp, "Edit", "Undo");
	    assertEquals(3, mp.getScene().getTGAtom().getAtomObjects().length);
	    menu(mp, "Edit", "Redo");
	    assertEquals(1, mp.getScene().getTGAtom().getAtomObjects().length);
	});
    }
}
