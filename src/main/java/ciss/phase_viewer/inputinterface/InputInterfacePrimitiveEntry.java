package ciss.phase_viewer.inputinterface;

/**
 * An entry "name = value unit" of the input file. A vector value holds its numbers separated by
 * whitespace. An entry marked with ignoreMe, or with a blank value, is not written to the file.
 * The entry "units" of a block stands for its "#units" line and keeps the units in its unit.
 */
public class InputInterfacePrimitiveEntry extends InputInterfaceEntry {
    private String value;
    private String unit;
    private boolean ignore = false;
    private String[] saved;

    public InputInterfacePrimitiveEntry(String name, String value, String unit) {
	super(name);
	this.value = value;
	this.unit = unit;
    }

    public int getEntryType() {
	return PRIMITIVE;
    }

    public String getValue() {
	return value;
    }

    public void setValue(String value) {
	this.value = value;
    }

    public String getUnit() {
	return unit;
    }

    public void setUnit(String unit) {
	this.unit = unit;
    }

    /**
     * @param ignore whether the entry is left out of the file
     */
    public void ignoreMe(boolean ignore) {
	this.ignore = ignore;
    }

    public boolean isIgnored() {
	return ignore;
    }

    /**
     * Keeps the name, value and unit as they are before an edit; replacing the entry with no
     * change since then tells no listener.
     */
    public void saveState() {
	saved = new String[] {name, value, unit};
    }

    /**
     * @return whether the entry differs from its saved state, or has none
     */
    boolean isChanged() {
	return saved == null || !java.util.Arrays.equals(saved, new String[] {name, value, unit});
    }

    boolean isUnits() {
	return name.equalsIgnoreCase("units");
    }
}
