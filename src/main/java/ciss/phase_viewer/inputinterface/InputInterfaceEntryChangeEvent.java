package ciss.phase_viewer.inputinterface;

import java.util.EventObject;

/**
 * An entry of an InputInterface was replaced or removed.
 */
public class InputInterfaceEntryChangeEvent extends EventObject {
    private String tag;
    private InputInterfaceEntry entry;

    /**
     * @param source the object that made the change
     * @param tag full name of the entry's block
     */
    public InputInterfaceEntryChangeEvent(Object source, String tag, InputInterfaceEntry entry) {
	super(source);
	this.tag = tag;
	this.entry = entry;
    }

    public String getTag() {
	return tag;
    }

    public InputInterfaceEntry getEntry() {
	return entry;
    }
}
