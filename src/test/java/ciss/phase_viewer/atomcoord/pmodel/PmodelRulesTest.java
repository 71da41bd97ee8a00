package ciss.phase_viewer.atomcoord.pmodel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The rules the symmetry expansion of a CIF rests on: atom copies and least common multiples.
 */
class PmodelRulesTest {

    @Test
    void anAtomWithoutNamesIsCopied() {
	Atom a = new Atom(new double[] {0.125, 0.2, 0.375}).copy();
	assertArrayEquals(new double[] {0.125, 0.2, 0.375}, a.position);
	assertEquals("(null, null) [0.125, 0.2, 0.375]", a.toString());
    }

    @Test
    void theLeastCommonMultipleOfThreeNumbers() {
	assertEquals(12, Fraction.leastCommonMultiple3(2, 3, 4));
	assertEquals(8, Fraction.leastCommonMultiple3(2, 4, 8));
    }
}
