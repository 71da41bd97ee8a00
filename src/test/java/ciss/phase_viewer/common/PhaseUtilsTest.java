/*
 * Builds PHASE inputs from text and checks what PhaseUtils derives from them: cell vectors from
 * either vectors or lengths and angles, the reciprocal lattice, band counts from the valence lines
 * of pseudopotential files under PP, and a default k-mesh from the cell lengths.
 */
package ciss.phase_viewer.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.atomcoord.Cell;
import ciss.phase_viewer.inputinterface.DataManager;
import ciss.phase_viewer.inputinterface.InputInterface;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Cells, reciprocal lattices, bands and k-meshes read from a PHASE input.
 */
class PhaseUtilsTest {
    static final Path PP = TestHome.HOME.resolve(".phase-viewer/templates/pp");

    /**
     * Each call writes a fresh temporary file and parses it into its own InputInterface.
     */
    static InputInterface input(String text) throws Exception {
	Path f = Files.createTempFile("nfinp", ".data");
	Files.writeString(f, text);
	DataManager dm = new DataManager(f.toString());
	dm.parse();
	return dm.getInputInterface();
    }

    static void assertVectors(double[][] expected, double[][] actual) {
	for (int i = 0; i < 3; i++) assertArrayEquals(expected[i], actual[i], 1e-9, "row " + i);
    }

    @Test
    void readsTheCellInEitherSchemeAndItsReciprocalLattice() throws Exception {
	Cell vectors = PhaseUtils.getCellFrom(input("structure{ unit_cell{ a_vector = 0 5 5\n b_vector = 5 0 5\n c_vector = 5 5 0 } }\n"));
	assertVectors(new double[][] {{0, 5, 5}, {5, 0, 5}, {5, 5, 0}}, vectors.getDouble());
	// Lengths and angles become vectors with a on x, b in the xy plane at gamma = 60°, (3 cos 60°,
	// 3 sin 60°, 0) = (1.5, 3√3/2, 0), and c on z.
	Cell params = PhaseUtils.getCellFrom(input("structure{ unit_cell{ a = 2, b = 3, c = 4\n alpha = 90, beta = 90, gamma = 60 } }\n"));
	assertEquals(0, params.getCellScheme());
	assertVectors(new double[][] {{2, 0, 0}, {1.5, 3 * Math.sqrt(3) / 2, 0}, {0, 0, 4}}, params.getDouble());
	// A vector of two components gives no cell.
	assertNull(PhaseUtils.getCellFrom(input("structure{ unit_cell{ a_vector = 0 5 } }\n")));

	// For (0,5,5), (5,0,5), (5,5,0) the volume is 250 and 2π (b × c) / 250 = (-k, k, k) with k =
	// 2π/10.
	double k = 2 * Math.PI / 10;
	double[][] bcc = {{-k, k, k}, {k, -k, k}, {k, k, -k}};
	assertVectors(bcc, PhaseUtils.getReciprocalLatticeFrom(input("structure{ unit_cell{ a_vector = 0 5 5\n b_vector = 5 0 5\n c_vector = 5 5 0 } }\n")));
	// A cubic Bravais cell of 10 marked face-centred gives the same lattice as the primitive
	// vectors above.
	assertVectors(bcc, PhaseUtils.getReciprocalLatticeFrom(input(
	    "structure{ unit_cell_type = Bravais\n unit_cell{ a = 10, b = 10, c = 10, alpha = 90, beta = 90, gamma = 90 }\n"
	    + " symmetry{ tspace{ lattice_system = facecentered } } }\n")));
    }

    @Test
    void bandsComeFromTheValenceOfThePseudopotentials() throws Exception {
	Files.createDirectories(PP);
	// Comment lines are skipped; the second number, 4 for Si and 6 for O, is the valence.
	Files.writeString(PP.resolve("Si_ggapbe_nc_01.pp"), "# comment\n\n 14 4 0\n");
	Files.writeString(PP.resolve("O_ggapbe_us_02.pp"), "* header\n 8 6 0\n");
	InputInterface si = input("structure{ atom_list{ atoms{\n #tag element rx ry rz weight\n Si 0 0 0 1\n Si .25 .25 .25 1\n }}}\n");
	// Two Si of valence 4 give 8 electrons, and 5 bands by default or 6 with the first flag set.
	assertEquals(5, PhaseUtils.getDefaultNumBands(si, false, false));
	assertEquals(6, PhaseUtils.getDefaultNumBands(si, true, false));
	assertEquals(5, PhaseUtils.getNumBands(si, false, false, 1.0));
	assertFalse(PhaseUtils.hasUSPP(si));
	InputInterface sio = input("structure{ atom_list{ atoms{\n #tag element rx ry rz weight\n Si 0 0 0 2\n O1 .5 .5 .5 1\n }}}\n");
	// Si of weight 2 and one O1 raise the count to 8 bands.
	assertEquals(8, PhaseUtils.getNumBands(sio, false, false, 1.0));
	// hasUSPP turns true once O, whose file name holds _us_, is among the atoms.
	assertTrue(PhaseUtils.hasUSPP(sio));
    }

    @Test
    void theKMeshFollowsTheCellLengths() {
	Cell cell = new Cell(new double[] {10, 0, 0}, new double[] {0, 20, 0}, new double[] {0, 0, 100});
	// Lengths 10, 20 and 100 give 3, 2, 1 divisions; the second flag gives 6, 3, 1; with no cell
	// every axis gets 1.
	assertArrayEquals(new int[] {3, 2, 1}, PhaseUtils.getDefaultKmesh(cell, false));
	assertArrayEquals(new int[] {6, 3, 1}, PhaseUtils.getDefaultKmesh(cell, true));
	assertArrayEquals(new int[] {1, 1, 1}, PhaseUtils.getDefaultKmesh(null, false));
    }
}
