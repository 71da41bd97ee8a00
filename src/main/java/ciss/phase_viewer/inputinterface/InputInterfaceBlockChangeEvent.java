package ciss.phase_viewer.inputinterface;

import java.util.EventObject;

/**
 * A block of an InputInterface was replaced; the source is the object that replaced it.
 */
public class InputInterfaceBlockChangeEvent extends EventObject {

    public InputInterfaceBlockChangeEvent(Object source) {
	super(source);
    }
}
