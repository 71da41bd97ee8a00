package ciss.phase_viewer.acviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.acviewer.scenegraphelements.bond.BondCalculator;
import ciss.phase_viewer.acviewer.scenegraphelements.bond.BondInfo;
import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.mainpanel.Chase;

import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules the viewer draws and steps by: covalent bonds, hydrogen bonds and the frame steps at
 * the first and last frame.
 */
class ViewerRulesTest {
    static final Path HOME = TestHome.HOME;

    @BeforeAll
    static void settings() {
	Chase.generateDefaultDotChaseDir(false);
    }

    /** a frame of atoms given as element, x, y, z (cartesian angstrom) */
    static AtomCoords frame(Object... atoms) {
	AtomCoords ac = new AtomCoords();
	ac.isCart(true);
	ac.setUnit(2);
	for (int i = 0; i < atoms.length; i += 4) {
	    ac.getAtomList().add(new Atom((String) atoms[i], new double[] {(Double) atoms[i + 1], (Double) atoms[i + 2], (Double) atoms[i + 3]}));
	}
	return ac;
    }

    static ConfigDataManager cd(AtomCoords... frames) {
	Vector v = new Vector();
	for (AtomCoords f : frames) v.add(f);
	return new ConfigDataManager(v);
    }

    /** two waters; the H at (0, 1.9, 0) of the second lies 1.9 angstrom from the first O */
    static final Object[] WATERS = {"O", 0.0, 0.0, 0.0, "H", 0.96, 0.0, 0.0, "H", -0.24, -0.93, 0.0,
	"O", 0.0, 2.86, 0.0, "H", 0.0, 1.9, 0.0, "H", 0.93, 3.1, 0.0};

    @Test
    void atomsBondWithinTheFactorTimesTheirCovalentRadii() {
	ConfigDataManager cd = cd(frame(WATERS));
	BondCalculator calc = new BondCalculator(new J3DDataManager(), cd);
	calc.doIt(cd.getScenePositions());
	Vector bonds = calc.getBonds();
	// O-H 0.96 < 1.15 * (0.66 + 0.31); H-H 1.5 and the O...H 1.9 of the H-bond are not covalent
	assertEquals(4, bonds.size());
	for (Object o : bonds) {
	    BondInfo b = (BondInfo) o;
	    assertEquals(0.96, b.getBondLength() * cd.getLenMax(), 0.02);
	    assertEquals(b.getI() / 3, b.getJ() / 3);
	}
	// O-O 1.45 < 1.15 * 2 * 0.66 bonds, though the two O lie near the far sides of the cells
	cd = cd(frame("H", 0.0, 0.0, 0.0, "O", 1.0, 0.0, 0.0, "O", 2.45, 0.0, 0.0, "H", 3.5, 0.0, 0.0));
	calc = new BondCalculator(new J3DDataManager(), cd);
	calc.doIt(cd.getScenePositions());
	assertEquals(3, calc.getBonds().size());
    }

    @Test
    void theSecondNearestAcceptorOfAHydrogenGivesTheHydrogenBond() {
	ConfigDataManager cd = cd(frame(WATERS));
	BondCalculator calc = new BondCalculator(new J3DDataManager(), cd);
	calc.doHbond(cd.getScenePositions());
	Vector hb = calc.getBonds();
	assertEquals(1, hb.size());
	double[] ends = ((BondInfo) hb.get(0)).getEnds();
	// from the H at (0, 1.9, 0) to the O at the origin: the nearer O is its own
	assertEquals(1.9, ((BondInfo) hb.get(0)).getBondLength() * cd.getLenMax(), 1e-6);
	assertEquals((1.9 - cd.getJusin()[1]) / cd.getLenMax(), ends[1], 1e-9);
	assertEquals((0.0 - cd.getJusin()[1]) / cd.getLenMax(), ends[4], 1e-9);

	// the ignore table is indexed by the atoms: ignoring H 4 with O 0 leaves no H-bond
	boolean[][] ignore = new boolean[6][6];
	ignore[4][0] = true;
	calc.setIgnore(ignore);
	calc.doHbond(cd.getScenePositions());
	assertTrue(calc.getBonds().isEmpty());

	// an acceptor 2.45 from the H (within 2.5) near the far side of the cells still counts
	cd = cd(frame("O", 0.0, 0.0, 0.0, "O", 1.6, 0.0, 0.0, "H", 4.05, 0.0, 0.0, "O", 5.01, 0.0, 0.0));
	calc = new BondCalculator(new J3DDataManager(), cd);
	calc.doHbond(cd.getScenePositions());
	assertEquals(1, calc.getBonds().size());
	assertEquals(2.45, ((BondInfo) calc.getBonds().get(0)).getBondLength() * cd.getLenMax(), 1e-6);
    }

    @Test
    void framesStepWithinTheFirstAndLastAndPlayingWrapsAround() {
	ConfigDataManager cd = cd(frame("H", 0.0, 0.0, 0.0), frame("H", 1.0, 0.0, 0.0), frame("H", 2.0, 0.0, 0.0));
	Animater anim = new Animater(cd);
	anim.previousFrame();
	assertEquals(0, cd.getFrameIndex());
	anim.nextFrame(5);
	assertEquals(2, cd.getFrameIndex());
	anim.nextFrame();
	assertEquals(2, cd.getFrameIndex());
	assertEquals(2.0, cd.getPositions()[0][0], 1e-9);
	anim.previousFrame(5);
	assertEquals(0, cd.getFrameIndex());
	anim.lastFrame();
	anim.actionPerformed(null);
	assertEquals(0, cd.getFrameIndex());
	anim.doAnim();
	assertTrue(anim.isAnimating());
	anim.doAnim();
	assertFalse(anim.isAnimating());
    }
}
