package ciss.phase_viewer.acviewer.scenegraphelements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.TestHome;
import ciss.phase_viewer.acviewer.geom.Plane;
import ciss.phase_viewer.acviewer.scenegraphelements.abinitmp.MarchingCube;
import ciss.phase_viewer.atomcoord.VolumetricData;

import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.junit.jupiter.api.Test;

/**
 * The rules the isosurfaces and contour planes rest on: the marching cubes of a known field and
 * the plane cut of one grid cell.
 */
class GridCutsTest {
	static final Object HOME = TestHome.HOME;
	static final int N = 21;

	/** exp(-r^2) on a grid over -2..2, x fastest, with its coordinates */
	static float[][] gaussian() {
		float[][] a = new float[4][N * N * N];
		for (int k = 0, o = 0; k < N; k++)
			for (int j = 0; j < N; j++)
				for (int i = 0; i < N; i++, o++) {
					a[0][o] = -2 + 4f * i / (N - 1);
					a[1][o] = -2 + 4f * j / (N - 1);
					a[2][o] = -2 + 4f * k / (N - 1);
					a[3][o] = (float) Math.exp(-(a[0][o] * a[0][o] + a[1][o] * a[1][o] + a[2][o] * a[2][o]));
				}
		return a;
	}

	@Test
	void theIsosurfaceOfASphericalFieldIsASphereWithOutwardNormals() {
		float[][] g = gaussian();
		float level = (float) Math.exp(-1);   // the sphere r = 1
		for (int mode : new int[]{MarchingCube.LOG, MarchingCube.LINEAR}) {
			Vector tri = new Vector(), nor = new Vector();
			new MarchingCube().create_isosurf(g[0], g[1], g[2], N, N, N, g[3], level, tri, nor, mode);
			assertTrue(tri.size() > 300 && tri.size() % 3 == 0);
			assertEquals(tri.size(), nor.size());
			for (int i = 0; i < tri.size(); i++) {
				Point3f p = (Point3f) tri.get(i);
				// log crossing is exact for this field along the axes, linear within a grid step
				assertEquals(1.0, new Vector3f(p).length(), mode == MarchingCube.LOG ? 0.03 : 0.05);
				assertTrue(new Vector3f(p).dot((Vector3f) nor.get(i)) > 0, "outward normal");
			}
		}
		// a grid holding only the meaningless value draws nothing
		float[] dead = new float[N * N * N];
		java.util.Arrays.fill(dead, VolumetricData.meaninglessValue);
		Vector tri = new Vector();
		new MarchingCube().create_isosurf(g[0], g[1], g[2], N, N, N, dead, level, tri, new Vector(), MarchingCube.LINEAR);
		assertEquals(0, tri.size());
	}

	/** the unit cube with value x + 10 z at each corner */
	static PartitionedCell unitCell(float corner000) {
		float[][][][] c = new float[2][2][2][];
		float[][][] v = new float[2][2][2];
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 2; j++)
				for (int k = 0; k < 2; k++) {
					c[i][j][k] = new float[]{i, j, k};
					v[i][j][k] = i + 10 * k;
				}
		v[0][0][0] = corner000;
		return new PartitionedCell(c, v);
	}

	@Test
	void aPlaneCutsACellIntoAPolygonWithInterpolatedValues() {
		PartitionedCell cell = unitCell(0);
		assertTrue(cell.setData(0, 0, 0));
		Vector val = new Vector(), pos = new Vector();
		Plane z = new Plane(new Point3f(0, 0, 0.25f), new Point3f(0, 0, 1));
		assertEquals(4, cell.doPlaneCross(z, val, pos));
		for (int i = 0; i < 4; i++) {
			Point3f p = (Point3f) pos.get(i);
			assertEquals(0.25f, p.z, 1e-6);
			assertEquals(p.x + 2.5f, (Float) val.get(i), 1e-5);
			// corners go round the square, never across it
			Point3f q = (Point3f) pos.get((i + 1) % 4);
			assertEquals(1.0, p.distance(q), 1e-6);
		}
		// a diagonal plane x + y = 1 gives a rectangle; a plane beside the cell gives nothing
		assertEquals(4, cell.doPlaneCross(new Plane(new Point3f(1, 0, 0), new Point3f(0.7071068f, 0.7071068f, 0)), new Vector(), new Vector()));
		assertEquals(-1, cell.doPlaneCross(new Plane(new Point3f(0, 0, 3), new Point3f(0, 0, 1)), new Vector(), new Vector()));
		// clipped by x <= 0.5 (the origin inside), half the square is left
		cell.setClippingPlane(new Plane[]{new Plane(new Point3f(0.5f, 0, 0), new Point3f(1, 0, 0))});
		pos.clear();
		val.clear();
		assertEquals(4, cell.doPlaneCross(z, val, pos));
		for (Object o : pos)
			assertTrue(((Point3f) o).x <= 0.5f + 1e-6);
		// x <= 0.5 and y <= 0.9: the edge x = 0 is cut where it crosses y = 0.9, though its inside
		// end lies nearer the plane x = 0.5
		cell.setClippingPlane(new Plane[]{new Plane(new Point3f(0.5f, 0, 0), new Point3f(1, 0, 0)),
			new Plane(new Point3f(0, 0.9f, 0), new Point3f(0, 1, 0))});
		pos.clear();
		cell.doPlaneCross(z, new Vector(), pos);
		assertTrue(pos.stream().anyMatch(p -> ((Point3f) p).epsilonEquals(new Point3f(0, 0.9f, 0.25f), 1e-5f)), pos.toString());
		// with the origin at (1, 0, 0) the inside is x >= 0.5
		cell.setClippingPlane(new Plane[]{new Plane(new Point3f(0.5f, 0, 0), new Point3f(1, 0, 0))}, new float[]{1, 0, 0});
		pos.clear();
		assertEquals(4, cell.doPlaneCross(z, new Vector(), pos));
		for (Object o : pos)
			assertTrue(((Point3f) o).x >= 0.5f - 1e-6);
	}

	@Test
	void cellsOfMeaninglessValuesAreRejected() {
		PartitionedCell cell = unitCell(VolumetricData.meaninglessValue);
		assertTrue(cell.setData(0, 0, 0), "one meaningful corner is enough");
		float[][][][] c = new float[2][2][2][3];
		float[][][] v = new float[2][2][2];
		for (float[][] a : v)
			for (float[] b : a)
				java.util.Arrays.fill(b, VolumetricData.meaninglessValue);
		assertFalse(new PartitionedCell(c, v).setData(0, 0, 0));
	}
}
