package ciss.phase_viewer.plugins.viewer.edit;

import ciss.phase_viewer.acviewer.ConfigDataManager;
import ciss.phase_viewer.acviewer.ConfigDataUpdateEvent;
import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.vecmath.Point3f;

import org.apache.log4j.Logger;

/**
 * Builds a surface slab from the bulk cell of the frame shown: Miller indices h k l, lateral
 * supercell sx x sy (x sz layers of the oriented cell), vacuum added to c, a shift and an offset
 * along z, and optionally c made perpendicular to the surface. "show plane" draws the (hkl) plane
 * in the bulk; "build" replaces the frame shown by the slab.
 */
public class InterfaceInitializer extends InternalFrameChase {

    private static Logger logger = Logger.getLogger(InterfaceInitializer.class.getName());

    private static final String[][] FIELDS = {{"h", "1"}, {"k", "0"}, {"l", "0"}, {"sx", "1"}, {"sy", "1"},
        {"sz", "1"}, {"vacuum (\u212B)", "10"}, {"shift (\u212B)", "0"}, {"z offset (\u212B)", "0"}};

    private MainPanel mp;
    private JTextField[] fields = new JTextField[FIELDS.length];
    private JCheckBox perp = new JCheckBox("c perpendicular to the surface", true);
    private GuidePlane plane;

    public InterfaceInitializer(MainPanel mp) {
        super("surface slab", new Dimension(360, 360));
        this.mp = mp;
        JPanel p = new JPanel(new GridLayout(FIELDS.length + 1, 2, 4, 2));
        for (int i = 0; i < FIELDS.length; i++) {
            fields[i] = new JTextField(FIELDS[i][1], 6);
            p.add(new JLabel(FIELDS[i][0]));
            p.add(fields[i]);
        }
        p.add(perp);
        JButton show = new JButton("show plane");
        show.addActionListener(e -> showPlane());
        JButton build = new JButton("build");
        build.addActionListener(e -> build());
        JPanel buttons = new JPanel();
        buttons.add(show);
        buttons.add(build);
        getContentPane().add(p, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        mp.addDisposeOnExit(this);
    }

    private double value(int i) {
        return Double.parseDouble(fields[i].getText().trim());
    }

    private int[] hkl() {
        return new int[] {(int) value(0), (int) value(1), (int) value(2)};
    }

    /** Draws the (hkl) plane through the centre of the bulk shown. */
    public void showPlane() {
        AtomCoords ac = mp.getCD().getAtomCoords();
        if (ac == null) return;
        Point3f nrm = AtomicConfiguration.getNormalVector(AtomicConfiguration.getAtomicConfiguration(ac), hkl());
        if (nrm == null) {
            logger.error("Miller indices 000 give no plane");
            return;
        }
        if (plane != null) plane.removeGuidePlane();
        plane = new GuidePlane(mp.getRootTransform(), 0.5f, 0.5f);
        plane.setNormalVector(nrm);
        plane.setOrigin(new Point3f(-0.5f, -0.5f, 0f));
        plane.updateGuidePlane();
    }

    /**
     * Builds the slab from the frame shown and shows it in its place.
     *
     * @return false without a frame or with indices 000
     */
    public boolean build() {
        ConfigDataManager cd = mp.getCD();
        AtomCoords ac = cd.getAtomCoords();
        int[] m = hkl();
        if (ac == null || (m[0] == 0 && m[1] == 0 && m[2] == 0)) {
            logger.error("a bulk cell and Miller indices other than 000 are needed");
            return false;
        }
        AtomicConfiguration conf = AtomicConfiguration.getAtomicConfiguration(ac);
        conf.generateSurface(m[0], m[1], m[2], (int) value(3), (int) value(4), (int) value(5), value(6), value(7),
                value(8), perp.isSelected());
        if (plane != null) plane.removeGuidePlane();
        Vector frames = cd.getFrames();
        int index = cd.getFrameIndex();
        frames.set(index, conf.getAtomCoordsObj());
        cd.setFrames(frames);
        cd.setFrame(index);
        cd.update(new ConfigDataUpdateEvent(ConfigDataUpdateEvent.NUM_ATOMS_CHANGED));
        logger.info("(" + m[0] + m[1] + m[2] + ") slab of " + cd.getNumAt() + " atoms");
        return true;
    }
}
