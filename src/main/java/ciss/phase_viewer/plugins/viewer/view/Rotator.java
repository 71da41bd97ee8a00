package ciss.phase_viewer.plugins.viewer.view;

import ciss.phase_viewer.acviewer.BaseJ3DPanel;
import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.Dimension;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * 原子座標のrotator: turns the panel's scene by a given angle about the x, y or z axis of the
 * screen, or sets it back to the first view.
 */
public class Rotator extends InternalFrameChase {

    private Logger logger = Logger.getLogger(Rotator.class.getName());

    private BaseJ3DPanel parent;
    private JTextField angle = new JTextField("15", 4);

    public Rotator(BaseJ3DPanel parent) {
        super("Rotator", new Dimension(420, 110));
        this.parent = parent;
        JPanel p = new JPanel();
        p.add(new JLabel("angle (\u00B0)"));
        p.add(angle);
        String[] axes = {"x", "y", "z"};
        for (int i = 0; i < 3; i++) {
            final int axis = i;
            JButton plus = new JButton("+" + axes[i]);
            JButton minus = new JButton("-" + axes[i]);
            plus.addActionListener(e -> rotate(axis, angle()));
            minus.addActionListener(e -> rotate(axis, -angle()));
            p.add(plus);
            p.add(minus);
        }
        JButton reset = new JButton("reset");
        reset.addActionListener(e -> reset());
        p.add(reset);
        getContentPane().add(p);
        parent.addDisposeOnExit(this);
    }

    private double angle() {
        try {
            return Double.parseDouble(angle.getText().trim());
        } catch (NumberFormatException e) {
            logger.error("the angle must be a number");
            return 0;
        }
    }

    /**
     * Turns the rotating transforms of the panel about an axis of the screen.
     *
     * @param axis 0, 1 or 2 for x, y or z
     * @param degrees the angle
     */
    public void rotate(int axis, double degrees) {
        Transform3D r = new Transform3D();
        double rad = Math.toRadians(degrees);
        if (axis == 0) r.rotX(rad);
        else if (axis == 1) r.rotY(rad);
        else r.rotZ(rad);
        for (TransformGroup tg : parent.getRotatingTransform()) {
            Transform3D t = new Transform3D();
            tg.getTransform(t);
            t.mul(r, t);
            tg.setTransform(t);
        }
    }

    /** Takes every rotation back. */
    public void reset() {
        for (TransformGroup tg : parent.getRotatingTransform()) tg.setTransform(new Transform3D());
    }
}
