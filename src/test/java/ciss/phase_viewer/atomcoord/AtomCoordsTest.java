/*
 * Drives one AtomCoords through unit and coordinate conversions, a cell-scheme change, recorded
 * edits undone and redone in reverse order, and a round trip of the atom table through a parsed
 * PHASE input. Conversions rescale the cell and atom positions together, so each expected length
 * is a length of cubic() times B.
 */
package ciss.phase_viewer.atomcoord;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.common.StringConstants;
import ciss.phase_viewer.inputinterface.DataManager;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.plugins.projectmanipulator.phase.PhaseConstants;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Units, coordinate systems, cell schemes, the input's atom table and undo/redo of a structure.
 */
class AtomCoordsTest {
    static final Path HOME = TestHome.HOME;
    /**
     * The factor the conversions apply to lengths when they reach ångström.
     */
    static final double B = 0.52917725;

    /**
     * A cell of edge 10 in unit code 1 with one Si at fractional (0.5, 0.25, 0); none of these
     * steps is recorded for undo.
     */
    static AtomCoords cubic() {
	AtomCoords c = new AtomCoords();
	c.setCell(new Cell(new double[] {10, 0, 0}, new double[] {0, 10, 0}, new double[] {0, 0, 10}));
	c.setUnit(1);
	c.isCart(false);
	c.getAtomList().addAtom(new Atom("Si", new double[] {0.5, 0.25, 0}));
	return c;
    }

    @Test
    void convertsUnitsCoordinateSystemsAndCellSchemes() {
	AtomCoords c = cubic();
	// Cartesian ångström: 0.5 × 10 × B = 5B and 0.25 × 10 × B = 2.5B.
	c.convert(AtomCoords.CARTESIAN, AtomCoords.ANGSTROM);
	assertTrue(c.isCart());
	assertEquals(AtomCoords.ANGSTROM, c.getUnit());
	assertArrayEquals(new double[] {5 * B, 2.5 * B, 0}, c.getAtomList().getAtomAt(0).getDouble(), 1e-9);
	assertEquals(10 * B, c.getCellDouble(Cell.VECTORS)[0][0], 1e-9);
	// Back in fractional form the atom is unchanged, while the edge of 10B Å becomes B nm.
	c.convert(AtomCoords.INTERNAL, AtomCoords.NM);
	assertArrayEquals(new double[] {0.5, 0.25, 0}, c.getAtomList().getAtomAt(0).getDouble(), 1e-9);
	assertEquals(B, c.getCellDouble(Cell.VECTORS)[1][1], 1e-9);

	assertTrue(c.convertCell(Cell.PARAMETERS));
	assertArrayEquals(new double[] {B, B, B}, c.getCell(Cell.PARAMETERS).getDouble()[0], 1e-9);
	assertArrayEquals(new double[] {90, 90, 90}, c.getCell(Cell.PARAMETERS).getDouble()[1], 1e-9);
	// With no cell set there is nothing to convert and the call gives false.
	assertFalse(new AtomCoords().convertCell(Cell.VECTORS));
    }

    @Test
    void undoesAndRedoesAtomAndCellEdits() {
	AtomCoords c = cubic();
	AtomList list = c.getAtomList();
	// The three recorded edits are undone last first; the fourth undo fails since cubic() recorded
	// nothing.
	list.addAtom(new Atom("O", new double[] {0, 0, 0}), true);
	list.replaceAtomAt(0, new Atom("Ge", new double[] {0, 0, 0}), true);
	c.setCell(new Cell(new double[] {5, 0, 0}, new double[] {0, 5, 0}, new double[] {0, 0, 5}), true);
	assertTrue(c.undo());
	assertEquals(10, c.getCellDouble(Cell.VECTORS)[0][0]);
	assertTrue(c.undo());
	assertEquals("Si", list.getAtomAt(0).getElementName());
	assertTrue(c.undo());
	assertEquals(1, list.size());
	assertFalse(c.undo());
	assertTrue(c.redo());
	assertTrue(c.redo());
	assertEquals("Ge", list.getAtomAt(0).getElementName());
	assertEquals(2, list.size());

	// an atom removed from the end is put back there, and undoing that removes it again
	list.removeAtomAt(1, true);
	// clear is not recorded, so the undo below restores O into an empty list, at index 0.
	list.clear();
	assertTrue(c.undo());
	assertEquals("O", list.getAtomAt(0).getElementName());
	assertTrue(c.redo());
	assertEquals(0, list.size());
    }

    @Test
    void readsAndWritesTheAtomTableOfTheInput() throws Exception {
	// The file lives under HOME, not the default temporary directory.
	Path f = Files.createTempFile(HOME, "nfinp", ".data");
	Files.writeString(f, "structure{ atom_list{ coordinate_system = cartesian\n atoms{\n #units angstrom\n"
			  + " #tag element rx ry rz mobile\n Si 0 0 0 on\n O 1.5d0 0 0 off\n }}}\n");
	DataManager dm = new DataManager(f.toString(), PhaseConstants.TABLESPEC, false);
	dm.parse();
	InputInterface ii = dm.getInputInterface();
	AtomCoords c = new AtomCoords();
	c.inputInterface2AtomCoords(ii, StringConstants.phase_atom_tag);
	assertTrue(c.isCart());
	assertEquals(AtomCoords.ANGSTROM, c.getUnit());
	assertEquals(1.5, c.getAtomList().getAtomAt(1).getDouble()[0], 1e-12);
	assertEquals("off", c.inputInterface2Atom(ii, StringConstants.phase_atom_tag, 1).getProperty("mobile"));
	// KEEP leaves the system Cartesian and rewrites lengths in Bohr, so 1.5 Å becomes 1.5 / B.
	c.convert(AtomCoords.KEEP, AtomCoords.BOHR);
	c.getAtomList().removeAtomAt(0, false);
	// With Si removed unrecorded, O is the first row written back, its x formatted to at most ten
	// decimals and mobile kept off.
	c.atomCoords2InputInterface(ii, StringConstants.phase_atom_tag);
	assertArrayEquals(new String[] {"O", String.valueOf(new java.text.DecimalFormat("0.##########").format(1.5 / B)), "0", "0", "off"},
			  (String[]) ii.getInputInterfaceTable(StringConstants.phase_atom_tag).getTableData().get(0));
    }
}
