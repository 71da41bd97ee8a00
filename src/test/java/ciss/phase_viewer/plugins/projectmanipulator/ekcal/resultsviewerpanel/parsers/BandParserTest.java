/*
 * Checks how BandParser reads an eigenvalue file into one table per spin, with one row per k-point
 * and the header's Fermi energy and flags as generic data. Each test writes the file by hand into
 * a fresh temporary directory under the test home. parse() clears the parsed flag, reruns doParse
 * and blocks on a latch that the listener counts down, so every call reflects what the file holds
 * at that moment. The first test covers spin tables and the path length that bandkpt.in makes
 * possible. The second reuses one parser across rewrites: a truncated file, a reparse that starts
 * afresh, and headers that make the parse fail.
 */
package ciss.phase_viewer.plugins.projectmanipulator.ekcal.resultsviewerpanel.parsers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.outputinterface.OutputData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The rules of the eigenvalue file (F_ENERG) as BandParser reads it.
 */
class BandParserTest {
    static final Path HOME = TestHome.HOME;

    /** parses the file again and waits for the end */
    static OutputData[] parse(BandParser parser) throws Exception {
	// A latch of one lets the caller wait for the listener. This works whether the listener fires
	// on another thread or before doParse returns, since await returns at once on a latch already
	// at zero.
	CountDownLatch done = new CountDownLatch(1);
	parser.setListener(() -> done.countDown());
	// Clearing the flag makes the same parser read the file again, which the later calls in both
	// tests need after the file is rewritten or bandkpt.in is deleted.
	parser.setParsed(false);
	parser.doParse();
	// The ten-second bound fails the test instead of hanging if the listener never fires.
	assertTrue(done.await(10, TimeUnit.SECONDS));
	return parser.getOutputData();
    }

    @Test
    void spinTablesTakeTheirValuesAcrossLinesWithThePathLength() throws Exception {
	Path dir = Files.createTempDirectory(HOME, "band");
	Path f = dir.resolve("nfenergy.data");
	// Two spins and three bands. The UP block of k-point 1 runs over two lines, and its fourth
	// value 9.9 lies past num_bands.
	Files.writeString(f, " num_kpoints = 2\n num_bands = 3\n nspin = 2\n Valence band max = 0.1\n Fermi energy = 0.2\n"
			  + " === energy_eigen_values ===\n ik = 1 ( 0.0 0.0 0.0), UP\n -0.3 -0.2\n 0.4 9.9\n"
			  + " === energy_eigen_values ===\n ik = 1 ( 0.0 0.0 0.0), DOWN\n -0.1 0.0 0.5\n"
			  + " === energy_eigen_values ===\n ik = 2 ( 0.0 0.25 0.0), UP\n -0.3 -0.1 0.6\n");
	// Three reciprocal rows of length 4 on the diagonal. A step of 0.25 along the second axis
	// therefore gives a path length of 0.25 * 4 = 1.0 at k-point 2.
	Files.writeString(dir.resolve("bandkpt.in"), "path\n4 0 0\n0 4 0\n0 0 4\n");
	BandParser parser = new BandParser(f.toString());
	OutputData[] data = parse(parser);
	assertEquals("band (UP)", data[0].getName());
	assertEquals("band (DOWN)", data[1].getName());
	// The row layout is k index, three coordinates, cumulative path length, then num_bands
	// eigenvalues. The values are read across line breaks, and the extra 9.9 is not kept.
	assertArrayEquals(new String[] {"1", "0.0", "0.0", "0.0", "0.0", "-0.3", "-0.2", "0.4"}, data[0].getData2D()[0]);
	// The path length 1.0 follows from the bandkpt.in rows traced above.
	assertArrayEquals(new String[] {"2", "0.0", "0.25", "0.0", "1.0", "-0.3", "-0.1", "0.6"}, data[0].getData2D()[1]);
	// Column 7 is the third band of the DOWN table, 0.5.
	assertEquals("0.5", data[1].getData2D()[0][7]);
	assertEquals("0.2", parser.getGenericData("fermi")[0]);
	assertEquals("true", parser.getGenericData("BandData")[0]);
	// A band file gives no kpoints generic data, so the lookup returns null.
	assertNull(parser.getGenericData("kpoints"));
	// without bandkpt.in there is no path length
	Files.delete(dir.resolve("bandkpt.in"));
	// Once bandkpt.in is gone, the path-length column of k-point 2 holds the placeholder text
	// instead of a number.
	assertEquals("(bvec not available)", parse(parser)[0].getData2D()[1][4]);
	assertEquals("false", parser.getGenericData("banddata")[0]);
    }

    @Test
    void aParseStartsAfreshAndABadHeaderEndsIt() throws Exception {
	Path f = Files.createTempDirectory(HOME, "band").resolve("nfenergy.data");
	// head declares two bands and head3 declares three. The rewrites below switch between them to
	// show the band count is read anew.
	String head = " num_kpoints = 2\n num_bands = 2\n nspin = 1\n", head3 = " num_kpoints = 2\n num_bands = 3\n nspin = 1\n";
	String k1 = " === energy_eigen_values ===\n ik = 1 ( 0.0 0.0 0.0 )\n -0.5 0.1\n";
	// a file still being written ends inside its second k-point
	Files.writeString(f, head + " Fermi energy = 0.05\n" + k1 + " === energy_eigen_values ===\n ik = 2 ( 0.5 0.0 0.0 )\n -0.4\n");
	BandParser parser = new BandParser(f.toString());
	// Only the complete first k-point becomes a row; the second, cut short after one value, is
	// dropped.
	assertEquals(1, parse(parser)[0].getData2D().length);
	// k1 is widened to three values to match head3, and this file has no Fermi energy line.
	Files.writeString(f, head3 + k1.replace("0.1", "0.1 0.2") + " === energy_eigen_values ===\n ik = 2 ( 0.5 0.0 0.0 )\n -0.4 0.2 0.3\n");
	OutputData[] data = parse(parser);
	assertEquals(2, data[0].getData2D().length);
	// Five leading columns plus eig1 to eig3 put eig3 at index 7.
	assertEquals("eig3", data[0].getIdentifier()[7]);
	// The Fermi energy of the earlier parse is not carried over, so the generic data falls back to
	// the placeholder.
	assertEquals("(not available)", parser.getGenericData("fermi")[0]);
	// a header value that is not a number, or a k-point line of too few fields, fails the parse
	Files.writeString(f, head.replace("bands = 2", "bands = two") + k1);
	// A failed parse yields an empty array rather than partial tables.
	assertEquals(0, parse(parser).length);
	// The ik line has no coordinates, which is too few fields.
	Files.writeString(f, head + " === energy_eigen_values ===\n ik = 1\n");
	assertEquals(0, parse(parser).length);
    }
}
