/*
 * Repeats or wraps the unit cell of the frame shown in the MainPanel's ConfigDataManager. repeat
 * replaces the atom list with na*nb*nc translated copies of the original atoms and scales each
 * cell vector by its count. wrap maps each atom to fractional coordinates with the inverse cell
 * matrix, drops the integer part and maps back. Both finish with redraw, which sets the frames and
 * the shown frame again and fires NUM_ATOMS_CHANGED.
 */
package ciss.phase_viewer.plugins.viewer.prefs;

import ciss.phase_viewer.acviewer.ConfigDataManager;
import ciss.phase_viewer.acviewer.ConfigDataUpdateEvent;
import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.AtomList;
import ciss.phase_viewer.atomcoord.Cell;
import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import Jama.Matrix;

import org.apache.log4j.Logger;

/**
 * Operations on the unit cell of the frame shown: repeat it na x nb x nc times (the cell grows
 * with it), or put every atom back into the cell (fractional coordinates wrapped into [0, 1)).
 */
public class UnitCellOperations extends InternalFrameChase {

    private static Logger logger = Logger.getLogger(UnitCellOperations.class.getName());

    private MainPanel mp;
    private JSpinner[] n = new JSpinner[3];

    public UnitCellOperations(MainPanel mp) {
        super("Unit cell", new Dimension(360, 110));
        this.mp = mp;
        JPanel p = new JPanel();
        String[] labels = {"a", "b", "c"};
        for (int i = 0; i < 3; i++) {
            // Each spinner starts at 1 and stays between 1 and 20, so the buttons never pass a
            // zero or negative count.
            n[i] = new JSpinner(new SpinnerNumberModel(1, 1, 20, 1));
            p.add(new JLabel(labels[i]));
            p.add(n[i]);
        }
        JButton repeat = new JButton("repeat");
        // The spinner models are built from ints, so their values are Integers and these casts
        // hold.
        repeat.addActionListener(e -> repeat((Integer) n[0].getValue(), (Integer) n[1].getValue(), (Integer) n[2].getValue()));
        JButton wrap = new JButton("into cell");
        wrap.addActionListener(e -> wrap());
        p.add(repeat);
        p.add(wrap);
        getContentPane().add(p);
    }

    /**
     * Repeats the atoms of the frame shown along the cell vectors and enlarges the cell.
     *
     * @return false without a cell
     */
    public boolean repeat(int na, int nb, int nc) {
        ConfigDataManager cd = mp.getCD();
        double[][] cell = cd.getCell();
        if (cell == null) {
            logger.error("no cell to repeat");
            return false;
        }
        AtomCoords ac = cd.getAtomCoords();
        AtomList list = ac.getAtomList();
        // The atoms are copied into an array before the list is cleared, so the loops repeat only
        // the original cell and not atoms already added.
        Atom[] atoms = list.toArray(new Atom[0]);
        list.clear();
        int[] m = {na, nb, nc};
        for (int i = 0; i < na; i++) {
            for (int j = 0; j < nb; j++) {
                for (int k = 0; k < nc; k++) {
                    // Copies are added with a outermost, then b, then c, then each original atom;
                    // with na=2, nb=nc=1 and 3 atoms, the list ends with 6 atoms, and the last 3
                    // are shifted by the a vector.
                    for (Atom a : atoms) {
                        Atom c = a.getCopy();
                        double[] p = a.getDouble();
                        // The rows of cell are the a, b and c vectors, so the shift is i*a + j*b +
                        // k*c; for example, i=1, j=0, k=0 adds cell[0].
                        for (int x = 0; x < 3; x++) p[x] += i * cell[0][x] + j * cell[1][x] + k * cell[2][x];
                        c.setPos(p);
                        list.add(c);
                    }
                }
            }
        }
        double[][] v = new double[3][3];
        for (int i = 0; i < 3; i++) {
            // Each cell row is scaled by its own count, so an a vector 4 Å long with na=3 becomes
            // 12 Å.
            for (int x = 0; x < 3; x++) v[i][x] = m[i] * cell[i][x];
        }
        ac.setCell(new Cell(v[0], v[1], v[2]));
        redraw();
        logger.info("repeated the cell " + na + "x" + nb + "x" + nc + ": " + list.size() + " atoms");
        return true;
    }

    /**
     * Puts every atom of the frame shown into the cell.
     *
     * @return false without a cell
     */
    public boolean wrap() {
        ConfigDataManager cd = mp.getCD();
        double[][] cell = cd.getCell();
        if (cell == null) return false;
        // Positions are row vectors, so the fractional coordinates are f = r * cell^-1 and the
        // position is recovered as r = f * cell.
        Matrix inv = new Matrix(cell).inverse();
        // Atoms are changed in place here, so unlike repeat the atom count stays the same.
        for (int i = 0; i < cd.getNumAt(); i++) {
            Atom a = cd.getAtom(i);
            double[][] f = new Matrix(new double[][] {a.getDouble()}).times(inv).getArray();
            // Subtracting the floor puts each fractional coordinate in [0, 1): -0.25 becomes 0.75
            // and 1.5 becomes 0.5.
            for (int x = 0; x < 3; x++) f[0][x] -= Math.floor(f[0][x]);
            a.setPos(new Matrix(f).times(new Matrix(cell)).getArray()[0]);
        }
        redraw();
        return true;
    }

    private void redraw() {
        ConfigDataManager cd = mp.getCD();
        // The shown frame index is read before setFrames and set again after it, so the same frame
        // stays shown.
        int frame = cd.getFrameIndex();
        cd.setFrames(cd.getFrames());
        cd.setFrame(frame);
        // NUM_ATOMS_CHANGED is fired after wrap as well as after repeat, even though wrap keeps
        // the atom count.
        cd.update(new ConfigDataUpdateEvent(ConfigDataUpdateEvent.NUM_ATOMS_CHANGED));
    }
}
