package ciss.phase_viewer.atomcoord.symmetry;

import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.Cell;
import ciss.phase_viewer.inputinterface.InputInterface;

/**
 * A Bravais lattice: the conventional cell and its centring, which give the primitive cell.
 */
public class BravaisLattice {
    /** the lattice systems, as the input's lattice_system names them, and their short forms */
    private static final String[][] SYSTEMS = {{"primitive", "simple", "p"}, {"facecentered", "f"},
					       {"bodycentered", "i"}, {"basecentered", "bottomcentered", "c"},
					       {"rhombohedral", "trigonal", "r"}, {"hexagonal", "h"}};
    /** rows of the primitive vectors in terms of the conventional ones, per system */
    private static final double[][][] CENTRING = {
	{{1, 0, 0}, {0, 1, 0}, {0, 0, 1}},
	{{0, .5, .5}, {.5, 0, .5}, {.5, .5, 0}},
	{{-.5, .5, .5}, {.5, -.5, .5}, {.5, .5, -.5}},
	{{.5, -.5, 0}, {.5, .5, 0}, {0, 0, 1}},
	{{2. / 3, 1. / 3, 1. / 3}, {-1. / 3, 1. / 3, 1. / 3}, {-1. / 3, -2. / 3, 1. / 3}},
	{{1, 0, 0}, {0, 1, 0}, {0, 0, 1}}};

    private double[][] conventional;
    private int system;
    private boolean bravais;

    private BravaisLattice(double[][] conventional, int system) {
	this.conventional = conventional;
	this.system = system;
    }

    /**
     * @return whether the input gives its cell as a conventional Bravais cell
     * (structure.unit_cell_type = Bravais)
     */
    public static boolean isBravais(InputInterface ii) {
	return ii.getInputInterfacePrimitiveEntry("structure.unit_cell_type").getValue().trim().equalsIgnoreCase("bravais");
    }

    /**
     * @return the input's structure.symmetry.tspace.lattice_system
     */
    public static String getLatticeSystemFrom(InputInterface ii) {
	return ii.getInputInterfacePrimitiveEntry("structure.symmetry.tspace.lattice_system").getValue().trim();
    }

    /**
     * @param system a lattice system, such as "facecentered"
     * @return the lattice of the conventional cell a, b, c, alpha, beta, gamma (degrees), or null
     * for an unknown system
     */
    public static BravaisLattice getBravaisLattice(double a, double b, double c, double alpha, double beta, double gamma, String system) {
	int s = systemIndex(system);
	if (s < 0) return null;
	AtomCoords coords = new AtomCoords();
	coords.setCell(new Cell(a, b, c, alpha, beta, gamma));
	coords.convertCell(Cell.VECTORS);
	return new BravaisLattice(coords.getCell(Cell.VECTORS).getDouble(), s);
    }

    /**
     * @param primitive the three primitive vectors, as rows
     * @return the lattice whose centring gives these primitive vectors, or null for an unknown
     * system
     */
    public static BravaisLattice getBravaisLatticeFromPrimitive(double[][] primitive, String system) {
	int s = systemIndex(system);
	if (s < 0) return null;
	Jama.Matrix conv = new Jama.Matrix(CENTRING[s]).inverse().times(new Jama.Matrix(primitive));
	return new BravaisLattice(conv.getArray(), s);
    }

    private static int systemIndex(String system) {
	for (int s = 0; s < SYSTEMS.length; s++) {
	    for (String name : SYSTEMS[s]) {
		if (name.equalsIgnoreCase(system)) return s;
	    }
	}
	return -1;
    }

    /**
     * Sets whether the cell of the input is this conventional (Bravais) cell, rather than the
     * primitive one.
     */
    public void isBravais(boolean bravais) {
	this.bravais = bravais;
    }

    /**
     * @return whether the cell of the input is the conventional (Bravais) cell
     */
    public boolean isBravais() {
	return bravais;
    }

    /**
     * @return the three vectors of the conventional cell
     */
    public double[][] getConventionalLatticeVector() {
	return conventional;
    }

    /**
     * @return the three primitive vectors
     */
    public double[][] getPrimitiveLatticeVector() {
	double[][] prim = new double[3][3];
	for (int i = 0; i < 3; i++) {
	    for (int j = 0; j < 3; j++) {
		for (int k = 0; k < 3; k++) prim[i][k] += CENTRING[system][i][j] * conventional[j][k];
	    }
	}
	return prim;
    }
}
