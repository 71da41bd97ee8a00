package ciss.phase_viewer.primitiveguis;

import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A slider for the transparency of a 3-D object, from 0 (opaque) to 1 (invisible) as Java3D
 * takes it. Its change listeners hear every change.
 */
public class TransparencySelector extends JPanel implements ChangeListener {
    private static final int STEPS = 100;
    private JSlider slider = new JSlider(0, STEPS, 0);
    private Vector<ChangeListener> listeners = new Vector<ChangeListener>();

    public TransparencySelector() {
	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS)); // the slider shrinks rather than wraps out of sight
	add(new JLabel("transparency"));
	add(slider);
	slider.addChangeListener(this);
    }

    public float getTransparency() {
	return (float) slider.getValue() / STEPS;
    }

    /**
     * @param transparency 0 to 1; the slider goes to the nearest hundredth
     */
    public void setTransparency(float transparency) {
	slider.setValue(Math.round(transparency * STEPS));
    }

    public void addChangeListener(ChangeListener l) {
	listeners.add(l);
    }

    public void stateChanged(ChangeEvent e) {
	ChangeEvent mine = new ChangeEvent(this);
	for (ChangeListener l : new Vector<ChangeListener>(listeners)) l.stateChanged(mine);
    }
}
