package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.Cell;
import ciss.phase_viewer.common.ChaseFileChooser;
import ciss.phase_viewer.common.TaggedString;

import java.awt.Component;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JFileChooser;

import org.apache.log4j.Logger;

/**
 * Asks for a file and a format and writes the structures of an Exportable into it, then tells the
 * Exportable. The formats: PHASE input (the structure block of the first structure: cell,
 * coordinate system and atom table, in its own unit and coordinate system) and XYZ (every
 * structure as a frame, cartesian in angstrom, the cell as Lattice="..." in the comment line).
 */
public class ExportFileChooser {
    private static Logger logger = Logger.getLogger(ExportFileChooser.class.getName());

    /** the formats, in the order the chooser lists them */
    public static final String[] TYPES = {ImportFileChooser.PHASE, ImportFileChooser.XYZ};
    private static final String[] UNITS = {"angstrom", "bohr", "nm"};

    /**
     * Shows the chooser; on approval writes the file and calls caller.coordsExported.
     */
    public ExportFileChooser(Exportable caller, Component parent) {
	ChaseFileChooser chooser = new ChaseFileChooser("coords");
	chooser.setAcceptAllFileFilterUsed(false);
	for (String type : TYPES) chooser.addChoosableFileFilter(ImportFileChooser.filter(type));
	if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) return;
	String type = chooser.getFileFilter().getDescription();
	String file = chooser.getSelectedFile().getAbsolutePath();
	AtomCoords[] coords = caller.getCoordsToExport();
	if (coords == null || coords.length == 0) {
	    logger.error("nothing to export");
	    return;
	}
	if (write(coords, file, type)) caller.coordsExported(coords, type, file);
    }

    /**
     * @param type one of TYPES
     * @return false if the file can't be written
     */
    public static boolean write(AtomCoords[] coords, String file, String type) {
	try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
	    if (type.equals(ImportFileChooser.XYZ)) {
		for (AtomCoords c : coords) writeXYZ(c, out);
	    } else {
		writePhase(coords[0], out);
	    }
	    return true;
	} catch (IOException e) {
	    logger.error("failed to write " + file);
	    return false;
	}
    }

    private static void writeXYZ(AtomCoords c, PrintWriter out) {
	c.convert(AtomCoords.CARTESIAN, AtomCoords.ANGSTROM);
	out.println(c.getNumAt());
	double[][] v = c.getCellDouble(Cell.VECTORS);
	if (v == null) {
	    out.println();
	} else {
	    out.println("Lattice=\"" + v[0][0] + " " + v[0][1] + " " + v[0][2] + " " + v[1][0] + " " + v[1][1] + " "
			+ v[1][2] + " " + v[2][0] + " " + v[2][1] + " " + v[2][2] + "\"");
	}
	for (Atom a : c.getAtomList()) {
	    double[] p = a.getDouble();
	    out.println(a.getElementName() + " " + p[0] + " " + p[1] + " " + p[2]);
	}
    }

    private static void writePhase(AtomCoords c, PrintWriter out) {
	String unit = UNITS[c.getUnit() - AtomCoords.ANGSTROM];
	out.println("structure{");
	double[][] v = c.getCellDouble(Cell.VECTORS);
	if (v != null) {
	    out.println("  unit_cell{");
	    out.println("    #units " + unit);
	    String[] names = {"a_vector", "b_vector", "c_vector"};
	    for (int i = 0; i < 3; i++) out.println("    " + names[i] + " = " + v[i][0] + " " + v[i][1] + " " + v[i][2]);
	    out.println("  }");
	}
	out.println("  atom_list{");
	out.println("    coordinate_system = " + (c.isCart() ? "cartesian" : "internal"));
	out.println("    atoms{");
	out.println("      #units " + unit);
	// the other columns are the properties of the first atom
	Vector<String> tags = new Vector<String>();
	if (c.getNumAt() > 0 && c.getAtomList().getAtomAt(0).getAuxil() != null) {
	    for (TaggedString t : c.getAtomList().getAtomAt(0).getAuxil()) {
		if (t != null && !t.getTag().matches("(?i)element|rx|ry|rz")) tags.add(t.getTag());
	    }
	}
	out.println("      #tag element rx ry rz" + (tags.isEmpty() ? "" : " " + String.join(" ", tags)));
	for (Atom a : c.getAtomList()) {
	    String[] p = a.getPos();
	    StringBuilder row = new StringBuilder("      " + a.getElementName() + " " + p[0] + " " + p[1] + " " + p[2]);
	    for (String t : tags) row.append(' ').append(a.getProperty(t) == null ? "*" : a.getProperty(t));
	    out.println(row);
	}
	out.println("    }");
	out.println("  }");
	out.println("}");
    }
}
