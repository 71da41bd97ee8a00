package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.Cell;
import ciss.phase_viewer.atomcoord.Cube2AtomCoords;
import ciss.phase_viewer.atomcoord.Nfdynm2AtomCoords;
import ciss.phase_viewer.atomcoord.pmodel.Pmodel;
import ciss.phase_viewer.atomcoord.pmodel.PmodelException;
import ciss.phase_viewer.common.ChaseFileChooser;
import ciss.phase_viewer.common.PhaseUtils;
import ciss.phase_viewer.common.StringConstants;
import ciss.phase_viewer.inputinterface.DataManager;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

/**
 * Asks for a file and its format and hands the structures read from it to an Importable, in
 * cartesian coordinates and angstrom. The formats: CUBE (atoms, cell and volumetric data), F_DYNM
 * (the frames of a PHASE trajectory), CIF (the atoms expanded by the space group), PHASE input
 * (its structure block) and XYZ (frames of element and x, y, z; the cell from a Lattice="..." in
 * the comment line).
 */
public class ImportFileChooser {
    private static Logger logger = Logger.getLogger(ImportFileChooser.class.getName());

    public static final String CUBE = "CUBE";
    public static final String F_DYNM = "F_DYNM";
    public static final String CIF = "CIF";
    public static final String PHASE = "PHASE input";
    public static final String XYZ = "XYZ";
    /** the formats, in the order the chooser lists them */
    public static final String[] TYPES = {CUBE, F_DYNM, CIF, PHASE, XYZ};

    /**
     * Shows the chooser; on approval reads the file and calls caller.coordsImported. A file that
     * can't be read is logged and nothing is imported.
     */
    public ImportFileChooser(Importable caller, Component parent) {
	ChaseFileChooser chooser = new ChaseFileChooser("coords");
	chooser.setAcceptAllFileFilterUsed(false);
	for (String type : TYPES) chooser.addChoosableFileFilter(filter(type));
	if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) return;
	String type = chooser.getFileFilter().getDescription();
	String file = chooser.getSelectedFile().getAbsolutePath();
	AtomCoords[] coords = read(file, type);
	if (coords == null || coords.length == 0) {
	    logger.error("no structure read from " + file + " as " + type);
	    return;
	}
	caller.coordsImported(coords, type, file);
    }

    /**
     * @return a file filter that accepts every file and is described by the format
     */
    static FileFilter filter(final String type) {
	return new FileFilter() {
	    public boolean accept(java.io.File f) {
		return true;
	    }

	    public String getDescription() {
		return type;
	    }
	};
    }

    /**
     * @param type one of TYPES
     * @return the structures of the file, cartesian in angstrom; null if it can't be read
     */
    public static AtomCoords[] read(String file, String type) {
	try {
	    if (type.equals(CUBE)) {
		AtomCoords c = new Cube2AtomCoords(file).getAtomCoords();
		return c == null || c.getNumAt() == 0 ? null : new AtomCoords[] {c};
	    } else if (type.equals(F_DYNM)) {
		return (AtomCoords[]) new Nfdynm2AtomCoords(file).getFrames().toArray(new AtomCoords[0]);
	    } else if (type.equals(CIF)) {
		return new AtomCoords[] {readCIF(file)};
	    } else if (type.equals(PHASE)) {
		return new AtomCoords[] {readPhase(file)};
	    } else if (type.equals(XYZ)) {
		return readXYZ(file);
	    }
	} catch (PmodelException e) {
	    logger.error("invalid CIF " + file + ": " + e.getMessage());
	} catch (IOException | RuntimeException e) {
	    logger.error("failed to read " + file + ": " + e);
	}
	return null;
    }

    /**
     * Reads the first data block; the atoms are expanded by the symmetry operations the CIF lists,
     * or else by the generators of its space group number.
     */
    private static AtomCoords readCIF(String file) throws PmodelException {
	Pmodel p = new Pmodel();
	p.readCIF(file, 1);
	if (p.getNumSymmetryEquivPosInCif() > 0) p.makeSpaceGroup();
	else p.makeSpaceGroup(0);
	p.makeLattice();
	double[][] v = p.getCellVec();
	AtomCoords coords = new AtomCoords();
	coords.setCell(new Cell(v[0], v[1], v[2]));
	coords.setUnit(2);
	coords.isCart(false);
	String[] symbols = p.getSymbol();
	double[][] pos = p.getInternalPosition();
	for (int i = 0; i < symbols.length; i++) {
	    // a type symbol may carry a charge, as "O2-"
	    coords.getAtomList().addAtom(new Atom(symbols[i].replaceAll("[^A-Za-z].*", ""), pos[i]));
	}
	coords.convert(AtomCoords.CARTESIAN, AtomCoords.ANGSTROM);
	return coords;
    }

    private static AtomCoords readPhase(String file) {
	DataManager dm = new DataManager(file);
	dm.parse();
	AtomCoords coords = new AtomCoords();
	coords.inputInterface2AtomCoords(dm.getInputInterface(), StringConstants.phase_atom_tag);
	String u = dm.getInputInterface().getInputInterfacePrimitiveEntry("structure.unit_cell.units").getUnit().trim();
	int cellUnit = u.toLowerCase().startsWith("ang") ? AtomCoords.ANGSTROM : u.equalsIgnoreCase("nm") ? AtomCoords.NM : AtomCoords.BOHR;
	Cell cell = PhaseUtils.getCellFrom(dm.getInputInterface());
	if (cell != null) {
	    // the cell is taken to the unit of the atoms
	    AtomCoords c = new AtomCoords();
	    c.setCell(cell);
	    c.setUnit(cellUnit == AtomCoords.ANGSTROM ? 2 : cellUnit == AtomCoords.NM ? 3 : 1);
	    c.convert(AtomCoords.KEEP, coords.getUnit());
	    coords.setCell(c.getCell(Cell.VECTORS));
	}
	coords.convert(AtomCoords.CARTESIAN, AtomCoords.ANGSTROM);
	return coords;
    }

    private static AtomCoords[] readXYZ(String file) throws IOException {
	Vector<AtomCoords> frames = new Vector<AtomCoords>();
	try (BufferedReader r = new BufferedReader(new FileReader(file))) {
	    String line;
	    while ((line = r.readLine()) != null) {
		if (line.trim().length() == 0) continue;
		int n = Integer.parseInt(line.trim().split("\\s+")[0]);
		String comment = r.readLine();
		AtomCoords coords = new AtomCoords();
		coords.setUnit(2);
		coords.isCart(true);
		int l = comment == null ? -1 : comment.indexOf("Lattice=\"");
		if (l >= 0) {
		    String[] v = comment.substring(l + 9, comment.indexOf('"', l + 9)).trim().split("\\s+");
		    coords.setCell(new Cell(new String[] {v[0], v[1], v[2]}, new String[] {v[3], v[4], v[5]},
					    new String[] {v[6], v[7], v[8]}));
		}
		for (int i = 0; i < n; i++) {
		    String[] t = r.readLine().trim().split("\\s+");
		    coords.getAtomList().addAtom(new Atom(t[0], new String[] {t[1], t[2], t[3]}));
		}
		frames.add(coords);
	    }
	}
	return frames.toArray(new AtomCoords[0]);
    }
}
