package ciss.phase_viewer.inputinterface;

/**
 * An element of the input file: a primitive entry (name = value unit) or a block.
 */
public abstract class InputInterfaceEntry {
    public static final int PRIMITIVE = 0;
    public static final int BLOCK = 1;

    protected String name;
    /** the block holding this entry; null for the root */
    protected InputInterfaceBlock block;

    protected InputInterfaceEntry(String name) {
	this.name = name;
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    /**
     * @return PRIMITIVE or BLOCK
     */
    public abstract int getEntryType();

    public InputInterfaceBlock getBlock() {
	return block;
    }
}
