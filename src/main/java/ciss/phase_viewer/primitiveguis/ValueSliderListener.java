package ciss.phase_viewer.primitiveguis;

import java.util.EventListener;

/**
 * Hears the changes of the value of a ValueSlider.
 */
public interface ValueSliderListener extends EventListener {

    public void valueSliderValueChanged();
}
