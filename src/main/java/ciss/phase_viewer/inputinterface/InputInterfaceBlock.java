package ciss.phase_viewer.inputinterface;

import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A block "name{ ... }" of the input file: primitive entries and blocks in file order, a
 * "#default" line and a table ("#tag" line and rows). Names are found without regard to case.
 */
public class InputInterfaceBlock extends InputInterfaceEntry {
    private static final String LS = System.getProperty("line.separator");
    private List<InputInterfaceEntry> entries = new ArrayList<InputInterfaceEntry>();
    private InputInterfaceTable table;
    private String defaults;

    public InputInterfaceBlock(String name) {
	super(name);
    }

    public int getEntryType() {
	return BLOCK;
    }

    /**
     * @return the dotted names of the enclosing blocks and this one, such as
     * "structure.unit_cell"; "" for the root
     */
    public String getFullName() {
	if (block == null) return "";
	String parent = block.getFullName();
	return parent.length() == 0 ? name : parent + "." + name;
    }

    InputInterfaceEntry find(String name, int type) {
	for (InputInterfaceEntry e : entries) {
	    if (e.getEntryType() == type && e.getName().equalsIgnoreCase(name)) return e;
	}
	return null;
    }

    /**
     * @param create whether a missing block is added
     * @return the block of that name in this one, or null
     */
    InputInterfaceBlock getBlock(String name, boolean create) {
	InputInterfaceBlock b = (InputInterfaceBlock) find(name, BLOCK);
	if (b == null && create) {
	    b = new InputInterfaceBlock(name);
	    put(b);
	}
	return b;
    }

    /**
     * @return the entry of that name, added with an empty value if missing
     */
    InputInterfacePrimitiveEntry getEntry(String name) {
	InputInterfacePrimitiveEntry e = (InputInterfacePrimitiveEntry) find(name, PRIMITIVE);
	if (e == null) {
	    e = new InputInterfacePrimitiveEntry(name, "", "");
	    put(e);
	}
	return e;
    }

    /**
     * Adds the entry, in place of one of the same kind and name.
     */
    void put(InputInterfaceEntry entry) {
	InputInterfaceEntry old = find(entry.getName(), entry.getEntryType());
	if (old == entry) return;
	if (old != null) {
	    entries.set(entries.indexOf(old), entry);
	} else {
	    entries.add(entry);
	}
	entry.block = this;
    }

    void remove(InputInterfaceEntry entry) {
	entries.remove(entry);
    }

    /**
     * @return the block's table, added empty if missing
     */
    InputInterfaceTable getTable() {
	if (table == null) table = new InputInterfaceTable();
	return table;
    }

    void setDefaults(String defaults) {
	this.defaults = defaults;
    }

    String getDefaults() {
	return defaults;
    }

    /**
     * @return a deep copy, in no block
     */
    InputInterfaceBlock copy() {
	InputInterfaceBlock b = new InputInterfaceBlock(name);
	b.defaults = defaults;
	if (table != null) b.table = table.copy();
	for (InputInterfaceEntry e : entries) {
	    if (e instanceof InputInterfaceBlock) {
		b.put(((InputInterfaceBlock) e).copy());
	    } else {
		InputInterfacePrimitiveEntry p = (InputInterfacePrimitiveEntry) e;
		InputInterfacePrimitiveEntry c = new InputInterfacePrimitiveEntry(p.getName(), p.getValue(), p.getUnit());
		c.ignoreMe(p.isIgnored());
		b.put(c);
	    }
	}
	return b;
    }

    /**
     * Writes the block's contents in the input file format; entries that are ignored or blank,
     * empty tables and blocks with nothing to write are left out.
     * @return whether anything was written
     */
    boolean write(StringBuilder out, String indent) {
	int start = out.length();
	for (InputInterfaceEntry e : entries) {
	    if (e instanceof InputInterfaceBlock) {
		StringBuilder inner = new StringBuilder();
		if (((InputInterfaceBlock) e).write(inner, indent + "  ")) {
		    out.append(indent).append(e.getName()).append("{").append(LS).append(inner).append(indent).append("}").append(LS);
		}
		continue;
	    }
	    InputInterfacePrimitiveEntry p = (InputInterfacePrimitiveEntry) e;
	    if (p.isIgnored()) continue;
	    if (p.isUnits()) {
		if (p.getUnit().trim().length() > 0) out.append(indent).append("#units ").append(p.getUnit().trim()).append(LS);
	    } else if (p.getValue().trim().length() > 0) {
		out.append(indent).append(p.getName()).append(" = ").append(p.getValue().trim());
		if (p.getUnit().trim().length() > 0) out.append(" ").append(p.getUnit().trim());
		out.append(LS);
	    }
	}
	if (table != null && table.getTableData().size() > 0) {
	    if (defaults != null) out.append(indent).append("#default ").append(defaults).append(LS);
	    out.append(indent).append("#tag");
	    for (String id : table.getColumnIdentifiers()) out.append(" ").append(id);
	    out.append(LS);
	    for (Object row : table.getTableData()) {
		out.append(indent).append(" ");
		for (String cell : (String[]) row) out.append(" ").append(cell);
		out.append(LS);
	    }
	}
	return out.length() > start;
    }
}
