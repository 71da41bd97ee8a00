/*
 * Panel of three vertical sliders that shift a TGAtom's offset along the a, b and c cell axes,
 * each within -0.5 to 0.5. When volumetric data is attached, the step comes from its grid. Each
 * change computes the delta from the last applied values (prev_*) and flags the Isosurface and
 * Contour children for re-creation. It then passes the delta to setAtomOffset and the absolute
 * value to setOffset, updates the config data and shifts every volumetric dataset. Spinners follow
 * the same path through stateChanged.
 */
package ciss.phase_viewer.plugins.viewer.view;

import ciss.phase_viewer.acviewer.scenegraphelements.Contour;
import ciss.phase_viewer.acviewer.scenegraphelements.Isosurface;
import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;
import ciss.phase_viewer.atomcoord.VolumetricData;
import ciss.phase_viewer.primitiveguis.ValueSlider;
import ciss.phase_viewer.primitiveguis.ValueSliderListener;

import javax.media.j3d.Node;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Vector3d;

import org.apache.log4j.Logger;

public class AtomCoordsTrans extends JPanel implements ValueSliderListener, ChangeListener {

    private Logger logger = Logger.getLogger(AtomCoordsTrans.class);

    private TGAtom tgatom;
    /**
     * Volumetric datasets of the atom's parent frame, or null when none are attached.
     */
    private VolumetricData[] vdata;

    private JSpinner spinnera;
    private JSpinner spinnerb;
    private JSpinner spinnerc;
    private SpinnerNumberModel modela;
    private SpinnerNumberModel modelb;
    private SpinnerNumberModel modelc;
    private ValueSlider slider_a;
    private ValueSlider slider_b;
    private ValueSlider slider_c;

    public AtomCoordsTrans(TGAtom tgatom) {
        this.tgatom = tgatom;
        vdata = tgatom.getParentFrame().getAssociatedVolumetricData();
        init();
    }

    /**
     * Last offset applied on each axis. Both change handlers subtract these to get the step and
     * reset them after applying it.
     */
    private float prev_a = 0;
    private float prev_b = 0;
    private float prev_c = 0;

    private void init() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // The default step of 0.01 is used when there is no volumetric data.
        float increa = 0.01F;
        float increb = 0.01F;
        float increc = 0.01F;
        if (vdata != null) {
            // Only the first dataset's grid sets the steps. For example, with 101 divisions the
            // step is 1/100 = 0.01, so one step moves one grid point.
            int[] div = vdata[0].getNumDiv();
            increa = 1.0F / (div[0] - 1);
            increb = 1.0F / (div[1] - 1);
            increc = 1.0F / (div[2] - 1);
            logger.debug("increment: " + increa + ", " + increb + ", " + increc);
        }

        double[][] cellvec = tgatom.getConfigData().getCell();
        // Without cell data, init returns before building any control, which leaves the panel
        // empty.
        if (cellvec == null) {
            logger.error("invalid cell data");
            return;
        }
        double d0 = 0;
        double d1 = 0;
        double d2 = 0;

        // Controls start from the atom's current offset, so a shift applied earlier is shown
        // again. A null offset counts as zero.
        Vector3d vec = tgatom.getOffset();
        if (vec != null) {
            d0 = vec.x;
            d1 = vec.y;
            d2 = vec.z;
        }

        modela = new SpinnerNumberModel(0.0, -0.5, 0.5, increa);
        modelb = new SpinnerNumberModel(0.0, -0.5, 0.5, increb);
        modelc = new SpinnerNumberModel(0.0, -0.5, 0.5, increc);
        spinnera = new JSpinner(modela);
        spinnerb = new JSpinner(modelb);
        spinnerc = new JSpinner(modelc);
        // Values are set before the listeners are added, so these initial settings do not trigger
        // stateChanged.
        spinnera.setValue(new Double(d0));
        spinnerb.setValue(new Double(d1));
        spinnerc.setValue(new Double(d2));
        spinnera.addChangeListener(this);
        spinnerb.addChangeListener(this);
        spinnerc.addChangeListener(this);

        logger.debug("init val : " + d0 + ", " + d1 + ", " + d2);

        slider_a = new ValueSlider(-0.5F, 0.5F, increa);
        slider_a.setOrientation(ValueSlider.VERTICAL);
        slider_a.setTitleForBorder("a-axis");
        slider_b = new ValueSlider(-0.5F, 0.5F, increb);
        slider_b.setOrientation(ValueSlider.VERTICAL);
        slider_b.setTitleForBorder("b-axis");
        slider_c = new ValueSlider(-0.5F, 0.5F, increc);
        slider_c.setOrientation(ValueSlider.VERTICAL);
        slider_c.setTitleForBorder("c-axis");

        // The sliders are also set before registration, so the initial values do not move the
        // atom.
        slider_a.setValue((float) d0);
        slider_b.setValue((float) d1);
        slider_c.setValue((float) d2);

        slider_a.addValueSliderListener(this);
        slider_b.addValueSliderListener(this);
        slider_c.addValueSliderListener(this);

        JPanel pa = new JPanel();
        pa.add(slider_a);
        JPanel pb = new JPanel();
        pb.add(slider_b);
        JPanel pc = new JPanel();
        pc.add(slider_c);
        add(pa);
        add(pb);
        add(pc);
        // The baseline is taken after setValue, so the first move applies only the user's change.
        // For example, an offset of 0.1 moved to 0.15 gives a step of 0.05.
        prev_a = slider_a.getValue();
        prev_b = slider_b.getValue();
        prev_c = slider_c.getValue();
    }

    /**
     * Unregisters this panel from the three sliders. The spinner listeners are left in place.
     */
    public void dispose() {
        slider_a.removeValueSliderListener(this);
        slider_b.removeValueSliderListener(this);
        slider_c.removeValueSliderListener(this);
    }

    public void valueSliderValueChanged() {

        double a = slider_a.getValue() - prev_a;
        double b = slider_b.getValue() - prev_b;
        double c = slider_c.getValue() - prev_c;

        // With no change on any axis, nothing is rebuilt or updated.
        if (a == 0 && b == 0 && c == 0) return;

        // Each Isosurface and Contour child of the atom gets forceCreation(true) before the offset
        // changes.
        Node []isosurfs = tgatom.getChildren(Isosurface.class);

        if (isosurfs != null) {
            logger.debug("found isosurface");
            for(int i = 0; i < isosurfs.length; i++) {
                ((Isosurface)isosurfs[i]).forceCreation(true);
            }
        }

        Node []conts = tgatom.getChildren(Contour.class);
        if (conts != null) {
            for(int i = 0; i < conts.length; i++) {
                ((Contour)conts[i]).forceCreation(true);
            }
        }
        // The atom gets the relative step while setOffset gets the absolute slider values. For
        // example, prev 0.1 and a slider at 0.15 give setAtomOffset 0.05 and setOffset 0.15.
        tgatom.setAtomOffset(new Vector3d(a, b, c));
        tgatom.setOffset(new Vector3d(slider_a.getValue(),
                                      slider_b.getValue(),
                                      slider_c.getValue()));
        tgatom.getConfigData().update();

        // The baseline is refreshed only after the update, ready for the next event.
        prev_a = slider_a.getValue();
        prev_b = slider_b.getValue();
        prev_c = slider_c.getValue();

        if (vdata == null) return;

        // Every dataset gets the absolute shift, not the delta.
        for(int i = 0; i < vdata.length; i++) {
            vdata[i].setShift(slider_a.getValue(),
                              slider_b.getValue(),
                              slider_c.getValue());
        }
    }

    /**
     * Mirrors the slider handler using the spinner values, parsed from their string form. A value
     * that does not parse logs an error and changes nothing.
     */
    public void stateChanged(ChangeEvent e) {

        double anow = 0;
        double bnow = 0;
        double cnow = 0;
        try {
            anow = Double.parseDouble(spinnera.getValue().toString());
            bnow = Double.parseDouble(spinnerb.getValue().toString());
            cnow = Double.parseDouble(spinnerc.getValue().toString());
        }
        catch (NumberFormatException e1) {
            logger.error("enter value between -0.5 to 0.5");
            return;
        }
        double a = anow - prev_a;
        double b = bnow - prev_b;
        double c = cnow - prev_c;

        if (a == 0 && b == 0 && c == 0) return;

        Node []isosurfs = tgatom.getChildren(Isosurface.class);
        if (isosurfs != null) {
            logger.debug("found isosurface");
            for(int i = 0; i < isosurfs.length; i++) {
                ((Isosurface)isosurfs[i]).forceCreation(true);
            }
        }
        Node []conts = tgatom.getChildren(Contour.class);
        if (conts != null) {
            for(int i = 0; i < conts.length; i++) {
                ((Contour)conts[i]).forceCreation(true);
            }
        }

        tgatom.setAtomOffset(new Vector3d(a, b, c));
        tgatom.setOffset(new Vector3d(anow, bnow, cnow));
        tgatom.getConfigData().update();

        // The values are stored as float, so the next delta is measured against the float-rounded
        // value.
        prev_a = (float)anow;
        prev_b = (float)bnow;
        prev_c = (float)cnow;

        if (vdata == null) return;

        for(int i = 0; i < vdata.length; i++) {
            vdata[i].setShift(anow, bnow, cnow);
        }
    }
}
