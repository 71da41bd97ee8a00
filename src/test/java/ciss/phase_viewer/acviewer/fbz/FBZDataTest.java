/*
 * Builds first-Brillouin-zone geometry from a reciprocal lattice alone and checks face planes,
 * vertices, edges and face outlines against shapes known in closed form for a cubic and a
 * hexagonal cell, then checks Kpoint equality and distance.
 */
package ciss.phase_viewer.acviewer.fbz;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.acviewer.geom.Plane;
import ciss.phase_viewer.atomcoord.Cell;

import javax.vecmath.Point3f;

import org.junit.jupiter.api.Test;

/**
 * The first Brillouin zone worked out from the reciprocal lattice, and the k-points of a path.
 */
class FBZDataTest {
	static final Object HOME = TestHome.HOME;

	/**
	 * Only the reciprocal lattice is set; the queries below work from that alone.
	 */
	static FBZData zone(Cell cell) {
		FBZData d = new FBZData();
		d.reciprocalLattice = cell.getReciprocalLattice();
		return d;
	}

	@Test
	void aCubicCellGivesACubeAtHalfTheReciprocalVectors() {
		// Edge 2 gives reciprocal vectors of length 2π/2 = π, so each bisecting face sits π/2 from
		// gamma and the zone is a cube of 8 corners and 12 edges.
		FBZData d = zone(new Cell(new double[]{2, 0, 0}, new double[]{0, 2, 0}, new double[]{0, 0, 2}));
		Plane[] planes = d.getPlanes();
		assertEquals(6, planes.length);
		for (Plane p : planes) {
			// each face lies at pi/2 from gamma, its normal pointing out
			assertEquals(-Math.PI / 2, p.getDistanceFrom(new Point3f()), 1e-5);
			assertEquals(1.0, new javax.vecmath.Vector3f(p.getNormalVector()).length(), 1e-6);
		}
		assertEquals(8, d.getVertices().length);
		assertEquals(12, d.getEdges().length);
		for (int f = 0; f < 6; f++)
			assertEquals(4, d.getFaceVertices(f).length);
		for (double[] v : d.getVertices())
			for (double x : v)
				assertEquals(Math.PI / 2, Math.abs(x), 1e-9);
		// Fractional coordinates divide by the reciprocal length π, so π/2 becomes 0.5.
		assertArrayEquals(new double[]{0.5, 0, -0.5}, d.toFractional(new double[]{Math.PI / 2, 0, -Math.PI / 2}), 1e-12);
	}

	@Test
	void aHexagonalCellGivesAHexagonalPrism() {
		double a = 3, c = 5;
		// Here |b1| = 4π/(a√3) and |b3| = 2π/c, giving six side faces and two caps: 8 planes.
		FBZData d = zone(new Cell(new double[]{a, 0, 0}, new double[]{-a / 2, a * Math.sqrt(3) / 2, 0}, new double[]{0, 0, c}));
		Plane[] planes = d.getPlanes();
		assertEquals(8, planes.length);
		int sides = 0;
		for (Plane p : planes) {
			double h = -p.getDistanceFrom(new Point3f());
			if (Math.abs(p.getNormalVector().z) > 0.99)
				assertEquals(Math.PI / c, h, 1e-5);
			else {
				sides++;
				assertEquals(2 * Math.PI / (a * Math.sqrt(3)), h, 1e-5);   // |b1| / 2
			}
		}
		assertEquals(6, sides);
		// A hexagonal prism has 6 + 6 corners and 6 + 6 + 6 edges.
		assertEquals(12, d.getVertices().length);
		assertEquals(18, d.getEdges().length);
		// the corners (K points) lie at 4 pi / 3a from the axis
		for (double[] v : d.getVertices())
			assertEquals(4 * Math.PI / (3 * a), Math.hypot(v[0], v[1]), 1e-6);
	}

	@Test
	void kpointsAreEqualByTheirCoordinates() {
		Kpoint g = new Kpoint(new float[]{0, 0, 0});
		Kpoint x = new Kpoint(new double[]{0.5, 0, 0}, "X");
		// Equality ignores the symbol and tolerates a difference of 1e-7.
		assertEquals(g, new Kpoint(new double[]{0, 0, 1e-7}, "G"));
		assertNotEquals(g, x);
		// The difference 0.5 along the first row (2, 0, 0) is a length of 0.5 × 2 = 1.
		assertEquals(1.0, g.getDistanceFrom(x, new double[][]{{2, 0, 0}, {0, 1, 0}, {0, 0, 1}}), 1e-12);
		assertEquals("X", x.getSymbol());
	}
}
