/*
 * Feeds small hand-made files to the two readers and checks what they build: CUBE headers give
 * atoms, cell and grid in ångström and one data set per orbital, and F_DYNM headers give a species
 * table used by every frame, with a start/end/gap range applied and incomplete frames handled.
 */
package ciss.phase_viewer.atomcoord;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.mainpanel.Chase;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The rules of the CUBE and F_DYNM readers.
 */
class ReadersTest {
    static final Path HOME = TestHome.HOME;
    static final double B = 0.52917725;

    static {
	// Runs once when the class loads, before any reader is constructed.
	Chase.generateDefaultDotChaseDir(false);
    }

    static String file(String name, String text) throws Exception {
	Path f = Files.createTempFile(HOME, name, "");
	Files.writeString(f, text);
	return f.toString();
    }

    /**
     * Three axes of 2 points spaced 0.5, then atoms of number 1 at the origin and 8 at (0.5, 0.5,
     * 0.5), all in Bohr as the CUBE format gives them.
     */
    static final String GRID = "    2 0.5 0.0 0.0\n    2 0.0 0.5 0.0\n    2 0.0 0.0 0.5\n"
	+ "    1 1.0 0.0 0.0 0.0\n    8 6.0 0.5 0.5 0.5\n";

    @Test
    void cubeGivesAtomsCellAndDataInAngstrom() throws Exception {
	// A positive atom count of 2 marks plain density data of eight values.
	Cube2AtomCoords cube = new Cube2AtomCoords(file("chr", "title\ncomment\n 2 0.0 0.0 0.0\n" + GRID + " 1 2 3 4\n 5 6 7 8.0D0\n"));
	AtomCoords c = cube.getAtomCoords();
	assertEquals(2, c.getNumAt());
	assertEquals("O", c.getAtomList().getAtomAt(1).getElementName());
	// Positions and the cell edge, 2 × 0.5 = 1 Bohr, come out multiplied by B.
	assertArrayEquals(new double[] {0.5 * B, 0.5 * B, 0.5 * B}, c.getAtomList().getAtomAt(1).getDouble(), 1e-6);
	assertEquals(B, c.getCellDouble(Cell.VECTORS)[0][0], 1e-6);
	VolumetricData d = cube.getChargeDensity();
	assertArrayEquals(new int[] {2, 2, 2}, d.getNumDiv());
	assertEquals(8f, d.getValue(1, 1, 1));
	assertEquals(1f, d.getMinVal());
    }

    @Test
    void cubeOfOrbitalsGivesOneDataSetPerIndex() throws Exception {
	// The negative count -2 adds a line listing 2 orbitals, 11 and 12, before the data.
	Cube2AtomCoords cube = new Cube2AtomCoords(file("mo", "title\ncomment\n -2 0.0 0.0 0.0\n" + GRID
							    + "    2   11   12\n 1 -1 2 -2 3 -3 4 -4\n 5 -5 6 -6 7 -7 8 -8\n"));
	cube.getAtomCoords();
	VolumetricData[] d = cube.getChargeDensities();
	assertEquals(2, d.length);
	assertEquals(VolumetricData.MOLECULAR_ORBITAL, d[0].getMode());
	assertEquals("11", d[0].getMolecularOrbitalIndex());
	assertEquals("12", d[1].getMolecularOrbitalIndex());
	assertEquals(-8f, d[1].getMinVal());
	// the values of the orbitals alternate at each grid point
	assertEquals(8f, d[0].getValue(1, 1, 1));
	// The data run with the last index fastest, so the second point of orbital 12 is (0, 0, 1),
	// holding -2.
	assertEquals(-2f, d[1].getValue(0, 0, 1));
    }

    @Test
    void cubeWithABadHeaderGivesNoAtoms() throws Exception {
	// "two" is not a number, so the header is rejected.
	assertNull(new Cube2AtomCoords(file("bad", "title\ncomment\n two 0 0 0\n")).getAtomCoords());
    }

    /**
     * Vectors of 10 Bohr, two species, atom 1 Si and atom 2 O.
     */
    static final String HEADER = "# a_vector = 10.0 0.0 0.0\n# b_vector = 0.0 10.0 0.0\n# c_vector = 0.0 0.0 10.0\n"
	+ "# ntyp = 2 natm = 2\n# (natm->type) 1 2\n# (speciesname) 1 : Si\n# (speciesname) 2 : O\n";

    static String frames(int n) {
	StringBuilder b = new StringBuilder(HEADER);
	// Frame i puts atom 1 at (i, 0, 0) and atom 2 at (1, 1, 1) with force 0.1 along x.
	for (int i = 0; i < n; i++) b.append("cps ").append(i).append("\n 1 ").append(i).append(" 0 0 0 0 0\n 2 1 1 1 0.1 0 0\n");
	return b.toString();
    }

    @Test
    void trajectoryFramesFollowTheRange() throws Exception {
	Nfdynm2AtomCoords dynm = new Nfdynm2AtomCoords(file("nfdynm", frames(4)));
	assertEquals(4, dynm.getNumFrames());
	AtomCoords f2 = dynm.getFrameAt(2);
	assertEquals("Si", f2.getAtomList().getAtomAt(0).getElementName());
	// 2 Bohr becomes 2B Å, while forces stay as the text read.
	assertEquals(2 * B, f2.getAtomList().getAtomAt(0).getDouble()[0], 1e-9);
	assertEquals("0.1", f2.getAtomList().getAtomAt(1).getForce()[0]);
	assertEquals(10 * B, f2.getCellDouble(Cell.VECTORS)[0][0], 1e-9);
	// Later frames keep the header's cell.
	assertEquals(10 * B, dynm.getFrameAt(3).getCellDouble(Cell.VECTORS)[0][0], 1e-9);
	// a new range is applied to frames read before
	dynm.setStartEndGap(2, 3, 1);
	// Start 2, end 3 and gap 1 keep frames 2 and 3, so index 1 now holds atom 1 at 3B.
	assertEquals(2, dynm.getFrames().size());
	assertEquals(3 * B, dynm.getFrameAt(1).getAtomList().getAtomAt(0).getDouble()[0], 1e-9);
    }

    @Test
    void anUnfinishedLastFrameShiftsNoFrame() throws Exception {
	// The third frame has one atom line of two, so only two frames count.
	Nfdynm2AtomCoords dynm = new Nfdynm2AtomCoords(file("running", frames(2) + "cps 2\n 1 9 9 9 0 0 0\n"));
	assertEquals(2, dynm.getNumFrames());
	AtomCoords f0 = dynm.getFrameAt(0);
	assertEquals(2, f0.getNumAt());
	assertEquals("O", f0.getAtomList().getAtomAt(1).getElementName());
	// A header without frames gives an empty list, which this maps to null.
	assertNull(new Nfdynm2AtomCoords(file("empty", HEADER)).getFrames().isEmpty() ? null : "frames");
	// a line of atom index 0 is rejected, and the frames around it are read
	assertEquals(3, new Nfdynm2AtomCoords(file("badindex", frames(2) + "cps 2\n 0 9 9 9 0 0 0\n 2 1 1 1 0 0 0\n")).getNumFrames());
    }
}
