package ciss.phase_viewer.atomcoord;

import ciss.phase_viewer.atomcoord.symmetry.BravaisLattice;
import ciss.phase_viewer.common.TaggedString;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.inputinterface.InputInterfaceEntryChangeEvent;
import ciss.phase_viewer.inputinterface.InputInterfaceEntryChangeListener;
import ciss.phase_viewer.inputinterface.InputInterfacePrimitiveEntry;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTable;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTableColumns;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTableSpec;

import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * An atomic structure: its cell, in both schemes, its atoms, the unit of lengths (bohr, angstrom
 * or nm) and whether the positions are cartesian or internal (fractions of the cell vectors).
 * It converts between units and coordinate systems, reads and writes the atom table and the cell
 * of a PHASE input, and undoes and redoes recorded edits of its atoms and cell.
 */
public class AtomCoords implements InputInterfaceEntryChangeListener {
    private static Logger logger = Logger.getLogger(AtomCoords.class.getName());

    /** coordinate system code of convert: cartesian */
    public static final int CARTESIAN = 6;
    /** coordinate system code of convert: internal (fractions of the cell vectors) */
    public static final int INTERNAL = 7;
    /** unit code of convert: angstrom */
    public static final int ANGSTROM = 8;
    /** unit code of convert: bohr */
    public static final int BOHR = 9;
    /** unit code of convert: nm */
    public static final int NM = 10;
    /** code of convert that keeps the coordinate system or the unit */
    public static final int KEEP = -1;

    private static final double BOHR_IN_ANGSTROM = 0.52917725;
    private static final DecimalFormat FORMAT = new DecimalFormat("0.##########");

    private Cell[] cells = new Cell[2];
    private AtomList atomList = new AtomList(this);
    private boolean cart = false;
    private int unit = BOHR;
    private Vector<VolumetricData> chargeDensities = new Vector<VolumetricData>();
    private BravaisLattice bravaisLattice;
    private TableModel atomModel;
    private TableModel[] cellModels;

    /**
     * Sets the cell in its scheme; the other scheme is dropped until convertCell.
     */
    public void setCell(Cell cell) {
	setCell(cell, false);
    }

    /**
     * Sets the cell in its scheme; the other scheme is dropped until convertCell.
     * @param record whether undo can bring back the cell it replaces
     */
    public void setCell(Cell cell, boolean record) {
	if (cell == null) return;
	Cell old = cells[cell.getCellScheme()];
	if (record && old != null) atomList.getUndoRedo().addEntry(old);
	cells = new Cell[2];
	cells[cell.getCellScheme()] = cell;
    }

    /**
     * Makes the cell of the given scheme from the one of the other scheme, if there is one.
     * @return false if there is no cell
     */
    public boolean convertCell(int scheme) {
	Cell other = cells[1 - scheme];
	if (other != null) cells[scheme] = other.convert();
	return cells[scheme] != null;
    }

    /**
     * @return the cell of the scheme, or null
     */
    public Cell getCell(int scheme) {
	return cells[scheme];
    }

    /**
     * @return the cells, of scheme 0 and 1
     */
    public Cell[] getCell() {
	return cells;
    }

    /**
     * @return the values of the cell of the scheme, made from the other scheme if missing; or null
     */
    public double[][] getCellDouble(int scheme) {
	if (cells[scheme] == null && !convertCell(scheme)) return null;
	return cells[scheme].getDouble();
    }

    public AtomList getAtomList() {
	return atomList;
    }

    public int getNumAt() {
	return atomList.getNumAt();
    }

    public void isCart(boolean cart) {
	this.cart = cart;
    }

    /**
     * @return whether the positions are cartesian
     */
    public boolean isCart() {
	return cart;
    }

    /**
     * @param unit the index of the unit choice: 0 (none) and 1 bohr, 2 angstrom, 3 nm
     */
    public void setUnit(int unit) {
	this.unit = unit == 2 ? ANGSTROM : unit == 3 ? NM : BOHR;
    }

    /**
     * @return the unit code: ANGSTROM, BOHR or NM
     */
    public int getUnit() {
	return unit;
    }

    private static double inAngstrom(int unit) {
	return unit == ANGSTROM ? 1 : unit == NM ? 10 : BOHR_IN_ANGSTROM;
    }

    /**
     * Converts cell and positions.
     * @param coordSys CARTESIAN, INTERNAL or KEEP
     * @param newUnit ANGSTROM, BOHR, NM or KEEP
     */
    public void convert(int coordSys, int newUnit) {
	if (newUnit != KEEP && newUnit != unit) {
	    double factor = inAngstrom(unit) / inAngstrom(newUnit);
	    // scaled copies: a cell may be shared by several structures (the frames of a trajectory)
	    for (int i = 0; i < 2; i++) {
		if (cells[i] == null) continue;
		cells[i] = cells[i].getCopy();
		cells[i].scale(factor);
	    }
	    if (cart) {
		for (Atom atom : atomList) {
		    double[] p = atom.getDouble();
		    for (int i = 0; i < 3; i++) p[i] *= factor;
		    atom.setPos(p);
		}
	    }
	    unit = newUnit;
	}
	if (coordSys == KEEP || (coordSys == CARTESIAN) == cart) return;
	double[][] v = getCellDouble(Cell.VECTORS);
	if (v == null) {
	    logger.error("no cell to convert the coordinate system with");
	    return;
	}
	Jama.Matrix m = new Jama.Matrix(v);
	Jama.Matrix inv = coordSys == CARTESIAN ? null : m.inverse();
	for (Atom atom : atomList) {
	    Jama.Matrix p = new Jama.Matrix(new double[][] {atom.getDouble()});
	    atom.setPos((coordSys == CARTESIAN ? p.times(m) : p.times(inv)).getRowPackedCopy());
	}
	cart = coordSys == CARTESIAN;
    }

    /**
     * Moves every atom into the cell: each internal coordinate into [0, 1). One a round-off below a
     * whole number counts as that number (and becomes 0), so an atom at 0 does not fold to the far
     * face.
     */
    public void correctCellOffset() {
	boolean wasCart = cart;
	if (getCellDouble(Cell.VECTORS) == null) return;
	convert(INTERNAL, KEEP);
	for (Atom atom : atomList) {
	    double[] p = atom.getDouble();
	    for (int i = 0; i < 3; i++) p[i] = Math.max(0, p[i] - Math.floor(p[i] + 1e-10));
	    atom.setPos(p);
	}
	if (wasCart) convert(CARTESIAN, KEEP);
    }

    /**
     * Drops the boundary atoms and the sublattice atoms not marked to be saved.
     */
    public void removeIgnoreOnSaveAtoms() {
	for (int i = atomList.size() - 1; i >= 0; i--) {
	    Atom atom = atomList.get(i);
	    if (atom.isBoundaryAtom() || (atom.isSubLatticeAtom() && !atom.saveSubLatticeAtom())) atomList.remove(i);
	}
    }

    /**
     * Adds a set of volumetric data (e.g. the charge density of a CUBE file).
     */
    public void setChargeDensity(VolumetricData data) {
	chargeDensities.add(data);
    }

    /**
     * @return the volumetric data, or null if there are none
     */
    public VolumetricData[] getChargeDensities() {
	if (chargeDensities.size() == 0) return null;
	return chargeDensities.toArray(new VolumetricData[0]);
    }

    /**
     * Undoes the last recorded edit of the atoms or the cell.
     * @return false if there is none
     */
    public boolean undo() {
	return atomList.getUndoRedo().undo();
    }

    /**
     * Redoes the last undone edit.
     * @return false if there is none
     */
    public boolean redo() {
	return atomList.getUndoRedo().redo();
    }

    /**
     * Makes the Bravais lattice of the input's lattice system from the cell.
     * @param primitive whether the cell is the primitive one (else it is the conventional one)
     */
    public void createBravaisLattice(InputInterface ii, boolean primitive) {
	String system = BravaisLattice.getLatticeSystemFrom(ii);
	double[][] c = getCellDouble(primitive ? Cell.VECTORS : Cell.PARAMETERS);
	if (c == null) {
	    bravaisLattice = null;
	} else if (primitive) {
	    bravaisLattice = BravaisLattice.getBravaisLatticeFromPrimitive(c, system);
	} else {
	    bravaisLattice = BravaisLattice.getBravaisLattice(c[0][0], c[0][1], c[0][2], c[1][0], c[1][1], c[1][2], system);
	}
    }

    /**
     * @return the lattice made by createBravaisLattice or getReciprocalLattice, or null
     */
    public BravaisLattice getBravaisLattice() {
	return bravaisLattice;
    }

    /**
     * Makes the Bravais lattice (see createBravaisLattice) and the reciprocal lattice of the
     * primitive cell: of the lattice's primitive vectors for a Bravais input, else of the cell.
     * @return b1, b2, b3 as rows, or null if there is no cell
     */
    public double[][] getReciprocalLattice(InputInterface ii) {
	boolean bravais = BravaisLattice.isBravais(ii);
	createBravaisLattice(ii, !bravais);
	if (bravaisLattice != null) bravaisLattice.isBravais(bravais);
	if (bravais && bravaisLattice != null) {
	    double[][] p = bravaisLattice.getPrimitiveLatticeVector();
	    return new Cell(p[0], p[1], p[2]).getReciprocalLattice();
	}
	if (getCellDouble(Cell.VECTORS) == null) return null;
	return cells[Cell.VECTORS].getReciprocalLattice();
    }

    /**
     * Takes the cell from the tables of the two schemes: [0] a row per vector, its values in
     * columns 1 to 3; [1] one row, a, b, c, alpha, beta and gamma in columns 1 to 6. A table whose
     * values are not all numbers gives no cell.
     */
    public void createCellFromTableModel(TableModel[] models) {
	cells = new Cell[2];
	try {
	    double[][] v = new double[3][3];
	    for (int i = 0; i < 3; i++) {
		for (int j = 0; j < 3; j++) v[i][j] = number(models[0].getValueAt(i, j + 1));
	    }
	    cells[0] = new Cell(v[0], v[1], v[2]);
	} catch (RuntimeException e) {
	    logger.debug("no cell vectors in the table");
	}
	try {
	    double[] p = new double[6];
	    for (int i = 0; i < 6; i++) p[i] = number(models[1].getValueAt(0, i + 1));
	    cells[1] = new Cell(p[0], p[1], p[2], p[3], p[4], p[5]);
	} catch (RuntimeException e) {
	    logger.debug("no cell parameters in the table");
	}
    }

    private static double number(Object value) {
	return Double.parseDouble(String.valueOf(value).trim().replace('d', 'e').replace('D', 'E'));
    }

    /**
     * Keeps the tables of the atoms and the cell shown for this structure.
     */
    public void setModels(TableModel atoms, TableModel[] cells) {
	atomModel = atoms;
	cellModels = cells;
    }

    /**
     * @return the atom table given to setModels, or null
     */
    public TableModel getAtomModel() {
	return atomModel;
    }

    /**
     * Writes the cell into the two cell tables (both schemes, one made from the other if
     * missing) and, if given, the atoms into the atom table (by column name).
     * @param atoms the atom table, or null
     * @param cellTables the tables of scheme 0 and 1 (see createCellFromTableModel), or null for
     * those given to setModels
     */
    public void updateTable(TableModel atoms, TableModel[] cellTables) {
	if (cellTables == null) cellTables = cellModels;
	if (cellTables != null) {
	    for (int s = 0; s < 2; s++) {
		if (getCellDouble(s) == null) continue;
		double[][] d = cells[s].getDouble();
		for (int i = 0; i < d.length; i++) {
		    for (int j = 0; j < 3; j++) {
			if (s == 0) cellTables[0].setValueAt(FORMAT.format(d[i][j]), i, j + 1);
			else cellTables[1].setValueAt(FORMAT.format(d[i][j]), 0, 3 * i + j + 1);
		    }
		}
	    }
	}
	if (atoms == null) return;
	if (atoms instanceof DefaultTableModel) ((DefaultTableModel) atoms).setRowCount(atomList.size());
	String[] ids = new String[atoms.getColumnCount()];
	for (int c = 0; c < ids.length; c++) ids[c] = atoms.getColumnName(c);
	for (int r = 0; r < Math.min(atomList.size(), atoms.getRowCount()); r++) {
	    String[] row = toRow(atomList.get(r), ids, null);
	    for (int c = 0; c < ids.length; c++) atoms.setValueAt(row[c], r, c);
	}
    }

    /**
     * @return the cells of an atom for the given columns: element, rx, ry, rz, else its property of
     * that name, else the column's default of the table specification
     */
    private String[] toRow(Atom atom, String[] ids, InputInterfaceTableSpec spec) {
	String[] row = new String[ids.length];
	String[] pos = atom.getPos();
	for (int c = 0; c < ids.length; c++) {
	    String id = ids[c];
	    int xyz = id.equalsIgnoreCase("rx") ? 0 : id.equalsIgnoreCase("ry") ? 1 : id.equalsIgnoreCase("rz") ? 2 : -1;
	    if (id.equalsIgnoreCase("element")) {
		row[c] = atom.getElementName();
	    } else if (xyz >= 0) {
		try {
		    row[c] = FORMAT.format(Double.parseDouble(pos[xyz]));
		} catch (NumberFormatException e) {
		    row[c] = pos[xyz];
		}
	    } else {
		row[c] = atom.getProperty(id);
		if (row[c] == null && spec != null) {
		    for (InputInterfaceTableColumns col : spec.getTableColumns()) {
			if (col.getName().equalsIgnoreCase(id)) row[c] = col.getDefaultValue();
		    }
		}
		if (row[c] == null) row[c] = "";
	    }
	}
	return row;
    }

    /**
     * Takes the atoms from an atom table of the input: element, rx, ry and rz, and the other
     * columns as the atoms' properties; and the unit ("#units" of the table) and the coordinate
     * system (coordinate_system of the enclosing block; cartesian or else internal).
     * @param tag full name of the table, such as "structure.atom_list.atoms"
     */
    public void inputInterface2AtomCoords(InputInterface ii, String tag) {
	InputInterfaceTable table = ii.getInputInterfaceTable(tag);
	atomList.clear();
	for (int r = 0; r < table.getTableData().size(); r++) atomList.add(inputInterface2Atom(ii, tag, r));
	String u = ii.getInputInterfacePrimitiveEntry(tag + ".units").getUnit().trim();
	setUnit(u.toLowerCase().startsWith("ang") ? 2 : u.equalsIgnoreCase("nm") ? 3 : 1);
	String parent = tag.contains(".") ? tag.substring(0, tag.lastIndexOf('.') + 1) : "";
	cart = ii.getInputInterfacePrimitiveEntry(parent + "coordinate_system").getValue().trim().equalsIgnoreCase("cartesian");
    }

    /**
     * @return the atom of a row of the input's atom table, or null if there is no such row
     */
    public Atom inputInterface2Atom(InputInterface ii, String tag, int row) {
	InputInterfaceTable table = ii.getInputInterfaceTable(tag);
	if (row < 0 || row >= table.getTableData().size()) return null;
	String[] ids = table.getColumnIdentifiers();
	String[] cells = (String[]) table.getTableData().get(row);
	TaggedString[] auxil = new TaggedString[ids.length];
	for (int i = 0; i < ids.length; i++) auxil[i] = new TaggedString(ids[i], cells[i]);
	String[] xyz = new String[3];
	String[] names = {"rx", "ry", "rz"};
	for (int i = 0; i < 3; i++) {
	    int c = table.getIndexFor(names[i]);
	    xyz[i] = c < 0 ? "0" : cells[c];
	}
	int element = table.getIndexFor("element");
	return new Atom(element < 0 ? "" : cells[element], xyz, auxil);
    }

    /**
     * Writes the atoms into the input's atom table, replacing its rows. The columns are those of
     * the table, or of its table specification if it has none yet.
     */
    public void atomCoords2InputInterface(InputInterface ii, String tag) {
	InputInterfaceTable table = ii.getInputInterfaceTable(tag);
	InputInterfaceTableSpec spec = ii.getInputInterfaceTableSpecManager() == null ? null
	    : ii.getInputInterfaceTableSpecManager().getTableSpec(tag);
	String[] ids = table.getColumnIdentifiers();
	if (ids.length == 0) {
	    if (spec != null) {
		InputInterfaceTableColumns[] cols = spec.getTableColumns();
		ids = new String[cols.length];
		for (int i = 0; i < cols.length; i++) ids[i] = cols[i].getName();
	    } else {
		ids = new String[] {"element", "rx", "ry", "rz"};
	    }
	    table.setTableIdentifiers(ids);
	}
	table.initializeData();
	for (Atom atom : atomList) table.insertTableDataRow(toRow(atom, ids, spec), table.getTableData().size());
    }

    /**
     * Follows the input's unit of the atoms and coordinate system.
     */
    public void inputInterfaceEntryChanged(InputInterfaceEntryChangeEvent e) {
	if (!(e.getEntry() instanceof InputInterfacePrimitiveEntry)) return;
	InputInterfacePrimitiveEntry entry = (InputInterfacePrimitiveEntry) e.getEntry();
	if (entry.getName().equalsIgnoreCase("coordinate_system")) {
	    cart = entry.getValue().trim().equalsIgnoreCase("cartesian");
	} else if (entry.getName().equalsIgnoreCase("units") && e.getTag().toLowerCase().endsWith("atoms")) {
	    String u = entry.getUnit().trim().toLowerCase();
	    setUnit(u.startsWith("ang") ? 2 : u.equals("nm") ? 3 : 1);
	}
    }

    public void inputInterfaceInitializing() {
    }

    public void inputInterfaceInitialized() {
    }
}
