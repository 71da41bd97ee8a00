package ciss.phase_viewer.primitiveguis;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * A slider over a range of float values, on a linear or a logarithmic scale, with a field that
 * shows the value and takes a typed one (Enter). Its listeners hear every change of the value,
 * also one made by setValue.
 */
public class ValueSlider extends JPanel implements ChangeListener, ActionListener {
    private static Logger logger = Logger.getLogger(ValueSlider.class.getName());
    public static final int HORIZONTAL = SwingConstants.HORIZONTAL;
    public static final int VERTICAL = SwingConstants.VERTICAL;
    /** the scales, with the codes of VolumetricData's interpolation schemes */
    public static final int LOG = 0;
    public static final int LINEAR = 1;
    private static final int TICKS = 1000;

    private float min;
    private float max;
    private float value;
    private int scheme = LINEAR;
    private boolean adjusting = false;
    private JSlider slider;
    private JTextField field = new JTextField(8);
    private Vector<ValueSliderListener> listeners = new Vector<ValueSliderListener>();

    public ValueSlider(float min, float max) {
	this(min, max, TICKS, LINEAR);
    }

    /**
     * @param step the change of the value per slider tick
     */
    public ValueSlider(float min, float max, float step) {
	this(min, max, step > 0 ? Math.max(1, Math.round((max - min) / step)) : TICKS, LINEAR);
    }

    /**
     * @param scheme LOG or LINEAR; LOG needs a positive range, else the scale is linear
     */
    public ValueSlider(float min, float max, int scheme) {
	this(min, max, TICKS, scheme);
    }

    private ValueSlider(float min, float max, int ticks, int scheme) {
	this.scheme = scheme;
	slider = new JSlider(0, ticks, 0);
	setLayout(new BorderLayout());
	add(slider, BorderLayout.CENTER);
	add(field, BorderLayout.SOUTH);
	slider.addChangeListener(this);
	field.addActionListener(this);
	setMinMax(min, max);
	setValue(min);
    }

    private boolean log() {
	return scheme == LOG && min > 0 && max > min;
    }

    private float toValue(int tick) {
	double f = (double) tick / slider.getMaximum();
	if (log()) return (float) Math.exp(Math.log(min) + f * (Math.log(max) - Math.log(min)));
	return (float) (min + f * (max - min));
    }

    private int toTick(float v) {
	double f = log() ? (Math.log(v) - Math.log(min)) / (Math.log(max) - Math.log(min)) : (v - min) / (double) (max - min);
	if (Double.isNaN(f) || Double.isInfinite(f)) f = 0;
	return (int) Math.round(Math.max(0, Math.min(1, f)) * slider.getMaximum());
    }

    public void setOrientation(int orientation) {
	slider.setOrientation(orientation);
    }

    public void setTitleForBorder(String title) {
	setBorder(new TitledBorder(title));
    }

    public float getValue() {
	return value;
    }

    /**
     * Sets the value exactly (the slider goes to the nearest tick) and tells the listeners.
     */
    public void setValue(float value) {
	this.value = value;
	adjusting = true;
	slider.setValue(toTick(value));
	adjusting = false;
	field.setText(String.valueOf(value));
	fireValueChanged();
    }

    public void setValue(double value) {
	setValue((float) value);
    }

    /**
     * Sets the range; the value stays.
     */
    public void setMinMax(float min, float max) {
	this.min = min;
	this.max = max;
	adjusting = true;
	slider.setValue(toTick(value));
	adjusting = false;
    }

    public void addValueSliderListener(ValueSliderListener l) {
	listeners.add(l);
    }

    public void removeValueSliderListener(ValueSliderListener l) {
	listeners.remove(l);
    }

    private void fireValueChanged() {
	for (ValueSliderListener l : new Vector<ValueSliderListener>(listeners)) l.valueSliderValueChanged();
    }

    /**
     * The slider was moved.
     */
    public void stateChanged(ChangeEvent e) {
	if (adjusting) return;
	value = toValue(slider.getValue());
	field.setText(String.valueOf(value));
	fireValueChanged();
    }

    /**
     * A value was typed; a text that is not a number puts the old value back.
     */
    public void actionPerformed(ActionEvent e) {
	try {
	    setValue(Float.parseFloat(field.getText().trim()));
	} catch (NumberFormatException nfe) {
	    logger.warn("not a number: " + field.getText());
	    field.setText(String.valueOf(value));
	}
    }

    public void setEnabled(boolean enabled) {
	super.setEnabled(enabled);
	slider.setEnabled(enabled);
	field.setEnabled(enabled);
    }
}
