package ciss.phase_viewer.acviewer.fbz;

import ciss.phase_viewer.acviewer.geom.Plane;
import ciss.phase_viewer.atomcoord.VolumetricData;
import ciss.phase_viewer.atomcoord.symmetry.BravaisLattice;

import java.text.DecimalFormat;
import java.util.Vector;

import javax.vecmath.Point3f;

import org.apache.log4j.Logger;

/**
 * What the Brillouin-zone viewer shows: the reciprocal lattice and, if given, band energies on a
 * k-grid and the k-path generator; and the first Brillouin zone worked out from the lattice: its
 * faces (the Bragg planes G.k = |G|^2/2 that bound it), corners and edges, in Cartesian k.
 */
public class FBZData {

	private static Logger logger = Logger.getLogger(FBZData.class.getName());
	private static final double EPS = 1.0e-6;

	/** the reciprocal lattice vectors b1, b2, b3 as rows */
	public double[][] reciprocalLattice;
	/** the directory the data belong to */
	public String baseDir;
	/** the Fermi energy, where the isosurface slider starts */
	public float fermiEnergy;
	/** band energies on a k-grid, or null */
	public VolumetricData[] eigenValues;
	/** the lattice of the cell, or null */
	public BravaisLattice bravaisLattice;
	/** takes the picked k-path, or null */
	public KpointGenerator kpointGenerator;

	private double[][] faceG, vertices;
	private int[][] edges, faceVertices;
	private double[] lattice;

	/** works the zone out again if the reciprocal lattice has changed */
	private void build() {
		if (faceG != null && lattice != null && java.util.Arrays.equals(lattice, flat(reciprocalLattice))) {
			return;
		}
		lattice = flat(reciprocalLattice);
		double[][] b = reciprocalLattice;
		// candidate planes: the lattice points G with all coefficients within -2..2
		Vector<double[]> g = new Vector<double[]>();
		for (int i = -2; i <= 2; i++) {
			for (int j = -2; j <= 2; j++) {
				for (int k = -2; k <= 2; k++) {
					if (i == 0 && j == 0 && k == 0) {
						continue;
					}
					g.add(new double[]{i * b[0][0] + j * b[1][0] + k * b[2][0],
						i * b[0][1] + j * b[1][1] + k * b[2][1], i * b[0][2] + j * b[1][2] + k * b[2][2]});
				}
			}
		}
		double scale = 0;
		for (double[] v : g) {
			scale = Math.max(scale, dot(v, v));
		}
		double tol = EPS * scale;
		// corners: points on three planes and inside all of them
		Vector<double[]> vert = new Vector<double[]>();
		Vector<boolean[]> onPlane = new Vector<boolean[]>();
		int n = g.size();
		for (int i = 0; i < n; i++) {
			for (int j = i + 1; j < n; j++) {
				for (int k = j + 1; k < n; k++) {
					double[] p = solve(g.get(i), g.get(j), g.get(k));
					if (p == null || !inside(p, g, tol)) {
						continue;
					}
					boolean known = false;
					for (double[] q : vert) {
						if (dist2(p, q) < tol) {
							known = true;
							break;
						}
					}
					if (!known) {
						vert.add(p);
						boolean[] on = new boolean[n];
						for (int l = 0; l < n; l++) {
							on[l] = Math.abs(dot(g.get(l), p) - dot(g.get(l), g.get(l)) / 2) < tol;
						}
						onPlane.add(on);
					}
				}
			}
		}
		// faces: planes holding three corners or more
		Vector<double[]> faces = new Vector<double[]>();
		Vector<Integer> faceIndex = new Vector<Integer>();
		for (int l = 0; l < n; l++) {
			int count = 0;
			for (boolean[] on : onPlane) {
				if (on[l]) {
					count++;
				}
			}
			if (count >= 3) {
				faces.add(g.get(l));
				faceIndex.add(l);
			}
		}
		faceVertices = new int[faces.size()][];
		for (int f = 0; f < faces.size(); f++) {
			Vector<Integer> on = new Vector<Integer>();
			for (int a = 0; a < vert.size(); a++) {
				if (onPlane.get(a)[faceIndex.get(f)]) {
					on.add(a);
				}
			}
			faceVertices[f] = on.stream().mapToInt(Integer::intValue).toArray();
		}
		// edges: corner pairs sharing two faces
		Vector<int[]> ed = new Vector<int[]>();
		for (int a = 0; a < vert.size(); a++) {
			for (int c = a + 1; c < vert.size(); c++) {
				int shared = 0;
				for (int l : faceIndex) {
					if (onPlane.get(a)[l] && onPlane.get(c)[l]) {
						shared++;
					}
				}
				if (shared >= 2) {
					ed.add(new int[]{a, c});
				}
			}
		}
		faceG = faces.toArray(new double[0][]);
		vertices = vert.toArray(new double[0][]);
		edges = ed.toArray(new int[0][]);
		logger.debug(getAttributes());
	}

	/**
	 * @return the faces of the zone as planes through their Bragg points G/2 with unit normals
	 *         G/|G| pointing out of the zone; a simple cubic lattice gives 6, a hexagonal one 8
	 */
	public Plane[] getPlanes() {
		build();
		Plane[] planes = new Plane[faceG.length];
		for (int i = 0; i < faceG.length; i++) {
			double[] G = faceG[i];
			double len = Math.sqrt(dot(G, G));
			planes[i] = new Plane(new Point3f((float) (G[0] / 2), (float) (G[1] / 2), (float) (G[2] / 2)),
				new Point3f((float) (G[0] / len), (float) (G[1] / len), (float) (G[2] / len)));
		}
		return planes;
	}

	/** @return the corners of the zone, Cartesian */
	public double[][] getVertices() {
		build();
		return vertices;
	}

	/** @return the edges of the zone as pairs of indices into getVertices() */
	public int[][] getEdges() {
		build();
		return edges;
	}

	/**
	 * @param face an index into getPlanes()
	 * @return the indices of the corners on that face
	 */
	public int[] getFaceVertices(int face) {
		build();
		return faceVertices[face];
	}

	/**
	 * @param cart a Cartesian k
	 * @return its coordinates in units of the reciprocal lattice vectors
	 */
	public double[] toFractional(double[] cart) {
		double[][] b = reciprocalLattice;
		// k = f1 b1 + f2 b2 + f3 b3: solve with the columns b_i, by Cramer's rule
		double[] c0 = {b[0][0], b[0][1], b[0][2]};
		double[] c1 = {b[1][0], b[1][1], b[1][2]};
		double[] c2 = {b[2][0], b[2][1], b[2][2]};
		double det = dot(c0, cross(c1, c2));
		return new double[]{dot(cart, cross(c1, c2)) / det, dot(c0, cross(cart, c2)) / det,
			dot(c0, cross(c1, cart)) / det};
	}

	/** @return the number of faces, corners and edges and the volume of the zone, in one line */
	public String getAttributes() {
		build();
		double[][] b = reciprocalLattice;
		double vol = Math.abs(dot(b[0], cross(b[1], b[2])));
		return "faces: " + faceG.length + ", vertices: " + vertices.length + ", edges: " + edges.length
			+ ", volume: " + new DecimalFormat("0.0000").format(vol);
	}

	/** the point on the planes of G1, G2 and G3, or null if they do not meet in one point */
	private static double[] solve(double[] g1, double[] g2, double[] g3) {
		double det = dot(g1, cross(g2, g3));
		if (Math.abs(det) < EPS * Math.sqrt(dot(g1, g1) * dot(g2, g2) * dot(g3, g3))) {
			return null;
		}
		double h1 = dot(g1, g1) / 2, h2 = dot(g2, g2) / 2, h3 = dot(g3, g3) / 2;
		double[] a = cross(g2, g3), c = cross(g3, g1), d = cross(g1, g2);
		double[] p = new double[3];
		for (int i = 0; i < 3; i++) {
			p[i] = (h1 * a[i] + h2 * c[i] + h3 * d[i]) / det;
		}
		return p;
	}

	private static boolean inside(double[] p, Vector<double[]> g, double tol) {
		for (double[] G : g) {
			if (dot(G, p) - dot(G, G) / 2 > tol) {
				return false;
			}
		}
		return true;
	}

	private static double[] flat(double[][] m) {
		return new double[]{m[0][0], m[0][1], m[0][2], m[1][0], m[1][1], m[1][2], m[2][0], m[2][1], m[2][2]};
	}

	private static double dist2(double[] a, double[] b) {
		return (a[0] - b[0]) * (a[0] - b[0]) + (a[1] - b[1]) * (a[1] - b[1]) + (a[2] - b[2]) * (a[2] - b[2]);
	}

	private static double dot(double[] a, double[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}

	private static double[] cross(double[] a, double[] b) {
		return new double[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
	}
}
