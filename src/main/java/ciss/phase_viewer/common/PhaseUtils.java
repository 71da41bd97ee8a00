/*
 * Static helpers that derive calculation settings from a PHASE/0 input held in an InputInterface,
 * or from AtomCoords data: the unit cell, its reciprocal lattice, whether an ultrasoft
 * pseudopotential is in use, band counts and a default k-point mesh. Pseudopotential detection and
 * band counting both scan the default pseudopotential directory and match each file name's prefix
 * (before the first underscore) against element names. The band-count entry points collect element
 * names and per-atom weights, then share one counting routine. checkNumBands compares a user value
 * against those counts through dialogs. getCellFrom leaves the InputInterface selection at root.
 */
package ciss.phase_viewer.common;

import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.AtomList;
import ciss.phase_viewer.atomcoord.Cell;
import ciss.phase_viewer.atomcoord.symmetry.BravaisLattice;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * a common utility set for PHASE/0.
 */
public class PhaseUtils {

    private static Logger logger = Logger.getLogger(PhaseUtils.class.getName());

    private PhaseUtils() {
    }


    /**
     * Reads structure.unit_cell and builds a Cell either from the three vector rows or from the
     * six lattice parameters; any parse or construction failure yields null instead of an
     * exception.
     */
    public static Cell getCellFrom(InputInterface inputInterface) {
        inputInterface.selectRoot();
        inputInterface.selectBlock("structure.unit_cell");
        String avec = inputInterface.getPrimitiveEntry("a_vector").getValue();
        String bvec = inputInterface.getPrimitiveEntry("b_vector").getValue();
        String cvec = inputInterface.getPrimitiveEntry("c_vector").getValue();
        String a = "";
        String b = "";
        String c = "";
        String alpha = "";
        String beta = "";
        String gamma = "";

        // A blank or whitespace-only a_vector chooses the parameter form, regardless of what
        // b_vector and c_vector contain.
        if (avec.trim().length() == 0) {
            a = inputInterface.getPrimitiveEntry("a").getValue();
            b = inputInterface.getPrimitiveEntry("b").getValue();
            c = inputInterface.getPrimitiveEntry("c").getValue();
            alpha = inputInterface.getPrimitiveEntry("alpha").getValue();
            beta = inputInterface.getPrimitiveEntry("beta").getValue();
            gamma = inputInterface.getPrimitiveEntry("gamma").getValue();
        }
        // Resets the selection to root so callers do not inherit the unit_cell block as the
        // current position.
        inputInterface.selectRoot();
        Cell cel;
        if (avec.trim().length() != 0) {
            try {
                String[] av = avec.split("\\s+");
                String[] bv = bvec.split("\\s+");
                String[] cv = cvec.split("\\s+");
                double[][] tmp = new double[3][3];

                // Only the first three tokens of each vector are read; extra tokens are ignored,
                // and fewer than three throw inside the try, giving null.
                for (int i = 0; i < 3; i++) {
                    tmp[0][i] = Double.parseDouble(av[i]);
                    tmp[1][i] = Double.parseDouble(bv[i]);
                    tmp[2][i] = Double.parseDouble(cv[i]);
                }
                cel = new Cell(tmp[0], tmp[1], tmp[2]);
            } catch (Exception exc) {
                cel = null;
            }

        } else {
            try {
                double da = Double.parseDouble(a);
                double db = Double.parseDouble(b);
                double dc = Double.parseDouble(c);
                double dalpha = Double.parseDouble(alpha);
                double dbeta = Double.parseDouble(beta);
                double dgamma = Double.parseDouble(gamma);
                cel = new Cell(da, db, dc, dalpha, dbeta, dgamma);
                // The parameter cell is passed through AtomCoords.convertCell(0) and read back
                // from index 0, so the caller gets that converted Cell.
                AtomCoords coo = new AtomCoords();
                coo.setCell(cel);
                coo.convertCell(0);
                cel = coo.getCell(0);
            } catch (Exception exc) {
                cel = null;
            }
        }
        return cel;
    }

    /**
     * Returns null when no cell can be read. For a Bravais input it takes the reciprocal of the
     * lattice's primitive vectors; otherwise, or when no BravaisLattice is built, it takes the
     * reciprocal of the cell itself.
     */
    public static double[][] getReciprocalLatticeFrom(InputInterface inputInterface) {
        double[][] cell = null;
        Cell ce = getCellFrom(inputInterface);
        if (ce == null) {
            return null;
        }

        if (BravaisLattice.isBravais(inputInterface)) {
            // A cell in scheme 0 is converted to scheme 1 first, so the rows read below come from
            // the scheme-1 form.
            if (ce.getCellScheme() == 0) {
                AtomCoords coord = new AtomCoords();
                coord.setCell(ce);
                coord.convertCell(1);
                ce = coord.getCell(1);
            }
            double[][] dcell = ce.getDouble();
            // Only the six values of the first two rows are passed, together with the lattice
            // system read from the input.
            BravaisLattice blat = BravaisLattice.getBravaisLattice(dcell[0][0], dcell[0][1], dcell[0][2],
                    dcell[1][0], dcell[1][1], dcell[1][2], BravaisLattice.getLatticeSystemFrom(inputInterface));
            if (blat != null) {
                double[][] prim = blat.getPrimitiveLatticeVector();
                Cell tmpcell = new Cell(prim[0], prim[1], prim[2]);
                cell = tmpcell.getReciprocalLattice();
            }
        }
        // Fallback path, taken when the input is not Bravais or getBravaisLattice returned null;
        // both return statements yield the same array.
        if (cell == null) {
            cell = ce.getReciprocalLattice();
            if (cell != null) {
                for (int i = 0; i < 3; i++) {
                    logger.debug("reclat "+cell[i][0] + ", " + cell[i][1] + ", " + cell[i][2]);

                }
                return cell;
            }
        }
        return cell;
    }

    public static double[][] getReciprocalLatticeFrom(AtomCoords coords) {
        // This allocation is always replaced by the getReciprocalLattice result or discarded on
        // failure.
        double[][] cell = new double[3][3];
        try {
            // Uses only the first cell; any exception, including a missing cell, is logged and
            // gives null.
            Cell ce = coords.getCell()[0];
            cell = ce.getReciprocalLattice();
        } catch (Exception exc) {
            logger.error("failed to obtain cell.");
            return null;
        }
        return cell;
    }

    public static boolean hasUSPP(AtomCoords coords) {
        // Names are added once per atom, duplicates included; hasUSPPSub removes duplicates
        // itself.
        AtomList atomList = coords.getAtomList();
        Vector elemNames = new Vector();
        for (int i = 0; i < atomList.getNumAt(); i++) {
            Atom atom = atomList.getAtomAt(i);
            elemNames.add(atom.getElementName());
        }
        return hasUSPPSub(elemNames);
    }

    public static boolean hasUSPP(InputInterface inputInterface) {
        InputInterfaceTable table;
        table = inputInterface.getInputInterfaceTable("structure.atom_list.atoms");
        int elem = table.getIndexFor("element");
        Vector dat = table.getTableData();
        Vector elemNames = new Vector();
        for (int i = 0; i < dat.size(); i++) {
            String ele = ((String[]) dat.get(i))[elem];
            elemNames.add(ele);
        }
        return hasUSPPSub(elemNames);

    }

    /**
     * Returns true as soon as any distinct element matches a file whose name splits into exactly
     * two parts on "_us_". Example: file "Si_us_a.pp" gives pattern "Si\d*", which matches "Si"
     * and "Si2", and the split yields two parts, so true.
     */
    private static boolean hasUSPPSub(Vector elemNames) {
        File ppdir = new File(Utils.getDefaultPPDir());
        File[] ppfiles = ppdir.listFiles();
        Vector elements;
        elements = Utils.removeDupli(elemNames);
        for (int i = 0; i < elements.size(); i++) {
            for (int j = 0; j < ppfiles.length; j++) {
                // The prefix is used as a regular expression with optional trailing digits, so an
                // element label such as "Fe2" matches a file starting with "Fe_".
                String comp = ppfiles[j].getName().split("_")[0] + "\\d*";
                if (elements.get(i).toString().matches(comp)) {
                    if (ppfiles[j].getName().split("_us_").length == 2) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Delegates without weights, so every atom counts once.
     */
    private static int getNumBandsSub(Vector elemNames, double factor) {
        return getNumBandsSub(elemNames, null, factor);
    }

    /**
     * get number of bands; (valence electrons + 1) / 2, scaled by factor.
     */
    private static int getNumBandsSub(Vector elemNames, Vector weight, double factor) {
        String name;
        File ppdir = new File(Utils.getDefaultPPDir());
        File[] ppfiles = ppdir.listFiles();
        String comp;
        BufferedReader reader = null;
        String firstLine;
        Vector elements;
        elements = Utils.removeDupli(elemNames);
        HashMap numElectrons = new HashMap();
        // A null result from removeDupli gives -1, which callers receive as the band count.
        if (elements == null) {
            return -1;
        }
        for (int i = 0; i < elements.size(); i++) {
            name = (String) elements.get(i);
            // Files are scanned from last to first, so among several matching files the one latest
            // in the listing order is used.
            for (int j = ppfiles.length - 1; j >= 0; j--) {
                logger.debug("name: " + name);
                comp = ppfiles[j].getName().split("_")[0] + "\\d*";
                if (name.matches(comp)) {
                    try {
                        reader = new BufferedReader(new FileReader(ppfiles[j]));
                        do {
                            // Comment lines (starting with # or *) and blank lines are skipped.
                            // The second whitespace token of the first other line is stored as the
                            // electron count; reaching end of file throws, is logged, and leaves
                            // that element without a count.
                            firstLine = reader.readLine().trim();
                        } while (firstLine.startsWith("#") || firstLine.startsWith("*") || firstLine.length() == 0);
                        numElectrons.put(name, firstLine.split("\\s+")[1]);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                        logger.error("encountered error while reading ppfile " + name);
                    } finally {
                        try {
                            // reader can still be null if opening failed; that close failure is
                            // swallowed like any other.
                            reader.close();
                        } catch (Exception exc) {
                        }
                    }
                    // only the first matching pp file is tried
                    break;
                }
            }
        }
        int numbands = 0;
        // Iterates the original names, not the deduplicated ones, so each atom adds its count
        // times the weight at the same index. Missing, blank or non-integer counts such as "4.0"
        // add nothing.
        for (int k = 0; k < elemNames.size(); k++) {
            Object tmp = numElectrons.get(elemNames.get(k));
            int wei = 1;
            if (weight != null) {
                if (weight.size() > k) {
                    try {
                        // A weight entry that is not an Integer leaves the weight at 1.
                        wei = ((Integer) weight.get(k)).intValue();
                    } catch (ClassCastException exc) {
                    }
                }
            }
            if (tmp == null) {
                continue;
            }
            if (tmp.toString().trim().length() == 0) {
                continue;
            }
            try {
                numbands += Integer.parseInt(tmp.toString()) * wei;
            } catch (NumberFormatException nfe) {
                logger.error("invalid num. electrons :" + tmp.toString() +
                        " for element: " + elemNames.get(k));
            }
        }
        // One is added before halving. Example: two atoms with count 4, weight 1, factor 1.2 give
        // 8+1=9, then 9*0.5*1.2=5.4, rounded to 5.
        numbands++;
        logger.debug("total number of valence electrons: " + numbands);
        return (int) Math.round(numbands * 0.5 * factor);
    }

    /**
     * Metallic input scales the caller's factor by 1.2. Weights come from the optional weight
     * column: a row too short for it, or a value that is not an integer, counts as 1.
     */
    public static int getNumBands(InputInterface inputInterface, boolean metallic, boolean spin, double factor) {
        if (metallic) {
            factor *= 1.2;
        }
        Vector elemNames = new Vector();
        InputInterfaceTable atmtable = inputInterface.getInputInterfaceTable("structure.atom_list.atoms");
        int elemInd = atmtable.getIndexFor("element");
        int weiInd = atmtable.getIndexFor("weight");
        Vector data = atmtable.getTableData();
        Vector weight = new Vector();
        for (int i = 0; i < data.size(); i++) {
            String[] dat = (String[]) data.get(i);
            elemNames.add(dat[elemInd]);
            if (weiInd < dat.length) {
                try {
                    weight.add(new Integer(dat[weiInd]));
                } catch (NumberFormatException nfe) {
                    weight.add(new Integer(1));
                }
            } else {
                weight.add(new Integer(1));
            }
        }
        logger.debug("elemnames.size(): "+elemNames.size());

        logger.debug("size of atmtable: "+ atmtable.getTableData().size());
        return getNumBandsSub(elemNames, weight, factor);
    }

    public static int getDefaultNumBands(InputInterface inputInterface, boolean metallic, boolean spin) {
        // Recommended count uses factor 1.2, which becomes 1.44 for metallic input.
        return getNumBands(inputInterface, metallic, spin, 1.2);
    }

    /**
     * summarize number of bands from coordinate data
     */
    public static int getDefaultNumBands(AtomCoords coords, boolean metallic, boolean spin) {
        // Factors here are 1.2, or 1.5 when metallic, times 1.5 with spin; metallic with spin
        // gives 2.25.
        double factor = 1.2;
        if (metallic) {
            factor = 1.5;
        }
        if (spin) {
            factor *= 1.5;
        }
        AtomList atomList = coords.getAtomList();
        Vector elemNames = new Vector();
        String wei;
        Vector weight = new Vector();
        for (int i = 0; i < atomList.getNumAt(); i++) {
            Atom atom = atomList.getAtomAt(i);
            elemNames.add(atom.getElementName());
            wei = atom.getProperty("weight");
            if (wei != null) {
                // Only the string "2" gives weight 2; any other value, "3" included, counts as 1.
                if (wei.trim().equals("2")) {
                    weight.add(new Integer("2"));
                } else {
                    weight.add(new Integer("1"));
                }
            } else {
                weight.add(new Integer("1"));
            }
        }
        return getNumBandsSub(elemNames, weight, factor);

    }


    /**
     * Divides 30, or 60 when metallic, by each cell vector's length and rounds, raising zeros to
     * 1. Example: a vector of length 10.26 gives 30/10.26=2.92, so 3; metallic gives 5.85, so 6.
     */
    public static int[] getDefaultKmesh(Cell cell, boolean metallic) {
        int[] ret = {1, 1, 1};
        double lenx, leny, lenz;
        double[][] dcell = null;
        double factor = 30.0;
        if (metallic) {
            factor = 60.0;
        }
        if (cell != null) {
            dcell = cell.getDouble();
        }
        if (dcell == null) {
            logger.error("invalid cell.");
            return ret;
        }
        // All three lengths are computed before any ret entry is written, so a short array throws
        // while ret is still {1, 1, 1}.
        try {
            lenx = Math.sqrt(Math.pow(dcell[0][0], 2) + Math.pow(dcell[0][1], 2) + Math.pow(dcell[0][2], 2));
            leny = Math.sqrt(Math.pow(dcell[1][0], 2) + Math.pow(dcell[1][1], 2) + Math.pow(dcell[1][2], 2));
            lenz = Math.sqrt(Math.pow(dcell[2][0], 2) + Math.pow(dcell[2][1], 2) + Math.pow(dcell[2][2], 2));
            ret[0] = (int) Math.round(factor / lenx);
            ret[1] = (int) Math.round(factor / leny);
            ret[2] = (int) Math.round(factor / lenz);
            for (int i = 0; i < 3; i++) {
                if (ret[i] == 0) {
                    ret[i] = 1;
                }
            }
            return ret;
        } catch (Exception exc) {
            logger.error("failed to get default kmesh.");
        }
        return ret;
    }

    /**
     * check if "num_bands" keyword is appropriate.
     */
    public static int checkNumBands(JComponent parent, int currnumbands, InputInterface inputInterface) {
        // -1 tells the caller to keep its value: bands already suffice, the user cancelled, or
        // counting failed.
        int retval = -1;
        int defaultNumBands;
        int minNumBands;
        int ret;
        try {
            // Recommended uses factor 1.2 and minimum uses 1.0, both treated as non-metallic.
            defaultNumBands = PhaseUtils.getDefaultNumBands(inputInterface, false, false);
            minNumBands = PhaseUtils.getNumBands(inputInterface, false, false, 1.0);
            // A value at or above the recommendation only shows an informational dialog and
            // returns -1.
            if (currnumbands >= defaultNumBands) {
                JOptionPane.showInternalMessageDialog(parent,
                        "There are enough number of bands;\n" +
                                " current number of bands: " + String.valueOf(currnumbands) +
                                " minimum number of bands: " + String.valueOf(minNumBands) +
                                " recommended number of bands: " + String.valueOf(defaultNumBands));
            } else {
                ret = JOptionPane.showInternalConfirmDialog(parent,
                        "Current number of bands: " + String.valueOf(currnumbands) +
                                ", minimum number of bands: " + String.valueOf(minNumBands) +
                                ", recommended number of bands: " + String.valueOf(defaultNumBands) +
                                ". Fix it?", "", JOptionPane.OK_CANCEL_OPTION);
                // On OK the recommended count is returned for the caller to apply; the method
                // itself changes nothing in the input.
                if (ret == JOptionPane.OK_OPTION) {
                    retval = defaultNumBands;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retval;
    }

}
