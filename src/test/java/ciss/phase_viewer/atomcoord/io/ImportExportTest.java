/*
 * Reads CIF, PHASE and XYZ text through ImportFileChooser.read and writes through
 * ExportFileChooser.write, comparing sorted element names, positions and cells. Reads give an
 * array of frames, or null on the errors tried here; writes report success as a boolean.
 */
package ciss.phase_viewer.atomcoord.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.Cell;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Reading CIF files (atoms expanded by symmetry) and writing structures that read back the same.
 */
class ImportExportTest {
    static final Path HOME = TestHome.HOME;

    static String file(String text) throws Exception {
	Path f = Files.createTempFile(HOME, "coords", "");
	Files.writeString(f, text);
	return f.toString();
    }

    /**
     * The first length carries a standard uncertainty in parentheses.
     */
    static final String CELL = "_cell_length_a 5.64(1)\n_cell_length_b 5.64\n_cell_length_c 5.64\n"
	+ "_cell_angle_alpha 90\n_cell_angle_beta 90\n_cell_angle_gamma 90\n";
    /**
     * Type symbols carry ionic charges, which the imported element names drop.
     */
    static final String ATOMS = "loop_\n_atom_site_label\n_atom_site_type_symbol\n_atom_site_fract_x\n_atom_site_fract_y\n"
	+ "_atom_site_fract_z\nNa1 Na+ 0 0 0\nCl1 Cl- 0.5 0.5 0.5\n";

    /**
     * Sorting makes the check independent of the order in which copies are made.
     */
    static String[] elements(AtomCoords c) {
	String[] e = new String[c.getNumAt()];
	for (int i = 0; i < e.length; i++) e[i] = c.getAtomList().getAtomAt(i).getElementName();
	Arrays.sort(e);
	return e;
    }

    @Test
    void cifAtomsAreExpandedByTheListedOperationsOrTheSpaceGroup() throws Exception {
	// Four operations in four notations, 0.5, 1/2, .5 and unquoted, give each of the two atoms
	// four copies: 8 atoms.
	String ops = "loop_\n_symmetry_equiv_pos_as_xyz\n'x,y,z'\n'x+0.5,y+0.5,z'\n'x+1/2,y,z+1/2'\nx,y+.5,z+.5\n";
	AtomCoords c = ImportFileChooser.read(file("data_NaCl\n" + CELL + ops + ATOMS), ImportFileChooser.CIF)[0];
	assertArrayEquals(new String[] {"Cl", "Cl", "Cl", "Cl", "Na", "Na", "Na", "Na"}, elements(c));
	assertTrue(c.isCart());
	// The third cell vector equals c = 5.64 in a Cartesian result.
	assertEquals(5.64, c.getCellDouble(Cell.VECTORS)[2][2], 1e-9);

	// With no listed operations, group number 225 turns the one Cu into four.
	AtomCoords cu = ImportFileChooser.read(file("data_Cu\n_symmetry_Int_Tables_number 225\n" + CELL
						    + "loop_\n_atom_site_label\n_atom_site_fract_x\n_atom_site_fract_y\n_atom_site_fract_z\n"
						    + "Cu 0 0 0\n"), ImportFileChooser.CIF)[0];
	assertEquals(4, cu.getNumAt());
    }

    @Test
    void cifErrorsImportNothing() throws Exception {
	// A loop without coordinates, group number 100 with no listed operations and a missing file
	// all yield null.
	assertNull(ImportFileChooser.read(file("data_x\n" + CELL + "loop_\n_atom_site_label\nNa1\n"), ImportFileChooser.CIF));
	assertNull(ImportFileChooser.read(file("data_x\n_symmetry_Int_Tables_number 100\n" + CELL + ATOMS), ImportFileChooser.CIF));
	assertNull(ImportFileChooser.read(HOME.resolve("missing.cif").toString(), ImportFileChooser.CIF));
    }

    @Test
    void exportedStructuresReadBack() throws Exception {
	AtomCoords c = new AtomCoords();
	// Edges 10, 10 and 12 in unit code 1; Si at fractional (0.5, 0.25, 0).
	c.setCell(new Cell(new double[] {10, 0, 0}, new double[] {0, 10, 0}, new double[] {0, 0, 12}));
	c.setUnit(1);
	c.getAtomList().addAtom(new Atom("Si", new double[] {0.5, 0.25, 0}));
	c.getAtomList().addAtom(new Atom("O", new double[] {0, 0, 0.5}));
	String phase = HOME.resolve("structure.data").toString();
	assertTrue(ExportFileChooser.write(new AtomCoords[] {c}, phase, ImportFileChooser.PHASE));
	AtomCoords back = ImportFileChooser.read(phase, ImportFileChooser.PHASE)[0];
	// Read back in Cartesian ångström: 5 × 0.52917725 = 2.645886 and 2.5 × 0.52917725 = 1.322943.
	assertArrayEquals(new double[] {2.645886, 1.322943, 0}, back.getAtomList().getAtomAt(0).getDouble(), 1e-6);
	assertEquals(12 * 0.52917725, back.getCellDouble(Cell.VECTORS)[2][2], 1e-9);

	String xyz = HOME.resolve("frames.xyz").toString();
	// Two frames in one XYZ file read back as two structures.
	assertTrue(ExportFileChooser.write(new AtomCoords[] {back, back}, xyz, ImportFileChooser.XYZ));
	AtomCoords[] frames = ImportFileChooser.read(xyz, ImportFileChooser.XYZ);
	assertEquals(2, frames.length);
	assertEquals("O", frames[1].getAtomList().getAtomAt(1).getElementName());
	assertArrayEquals(back.getAtomList().getAtomAt(1).getDouble(), frames[1].getAtomList().getAtomAt(1).getDouble(), 1e-9);
	assertEquals(back.getCellDouble(Cell.VECTORS)[2][2], frames[0].getCellDouble(Cell.VECTORS)[2][2], 1e-9);
	// A path into a directory that does not exist makes the write fail.
	assertFalse(ExportFileChooser.write(frames, HOME.resolve("no/dir/x.xyz").toString(), ImportFileChooser.XYZ));
    }
}
