package ciss.phase_viewer.inputinterface;

import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTable;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTableSpecManager;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The contents of a PHASE input file: blocks, entries and tables, found by their full names
 * ("structure.unit_cell.a_vector") or through a current block. Names are found without regard to
 * case. Looking up an entry, block or table that is missing adds an empty one; empty ones are not
 * written to the file. Listeners hear the replacements and removals made through this class.
 */
public class InputInterface {
    private static Logger logger = Logger.getLogger(InputInterface.class.getName());
    /** name of the root block, for swapBlock */
    public static final String __ROOT__ = "__ROOT__";

    private InputInterfaceBlock root = new InputInterfaceBlock(__ROOT__);
    private InputInterfaceBlock current = root;
    private String fileName;
    private InputInterfaceTableSpecManager specManager;
    private Vector<InputInterfaceEntryChangeListener> entryListeners = new Vector<InputInterfaceEntryChangeListener>();
    private Vector<InputInterfaceBlockChangeListener> blockListeners = new Vector<InputInterfaceBlockChangeListener>();

    /**
     * @param fileName the input file
     * @param specManager table specifications of the GUI, or null
     */
    public InputInterface(String fileName, InputInterfaceTableSpecManager specManager) {
	this.fileName = fileName;
	this.specManager = specManager;
    }

    InputInterfaceBlock getRoot() {
	return root;
    }

    public String getFileName() {
	return fileName;
    }

    public InputInterfaceTableSpecManager getInputInterfaceTableSpecManager() {
	return specManager;
    }

    /**
     * @param create whether missing blocks are added
     * @return the block of the dotted path below the given one, or null
     */
    private static InputInterfaceBlock path(InputInterfaceBlock from, String path, boolean create) {
	InputInterfaceBlock b = from;
	for (String name : path.split("\\.")) {
	    if (name.length() == 0) continue;
	    b = b.getBlock(name, create);
	    if (b == null) return null;
	}
	return b;
    }

    public void selectRoot() {
	current = root;
    }

    /**
     * Makes the block of the (dotted) name below the current block the current block.
     * @return false if there is no such block; the current block then stays
     */
    public boolean selectBlock(String name) {
	InputInterfaceBlock b = path(current, name, false);
	if (b == null) return false;
	current = b;
	return true;
    }

    public InputInterfaceBlock getCurrentBlock() {
	return current;
    }

    /**
     * @return the block of that name in the current block
     */
    public InputInterfaceBlock getBlock(String name) {
	return path(current, name, true);
    }

    public void removeBlock(String name) {
	InputInterfaceBlock b = path(current, name, false);
	if (b != null) b.getBlock().remove(b);
    }

    /**
     * @return the entry of that name in the current block
     */
    public InputInterfacePrimitiveEntry getPrimitiveEntry(String name) {
	return current.getEntry(name);
    }

    /**
     * @param fullName such as "structure.unit_cell.a_vector"
     * @return the entry; a missing one has an empty value
     */
    public InputInterfacePrimitiveEntry getInputInterfacePrimitiveEntry(String fullName) {
	int dot = fullName.lastIndexOf('.');
	return path(root, fullName.substring(0, Math.max(dot, 0)), true).getEntry(fullName.substring(dot + 1));
    }

    /**
     * @param fullName full name of the block holding the table, such as "structure.atom_list.atoms"
     */
    public InputInterfaceTable getInputInterfaceTable(String fullName) {
	return path(root, fullName, true).getTable();
    }

    public void replaceEntry(InputInterfacePrimitiveEntry entry, Object source) {
	replaceEntry(entry, source, true);
    }

    /**
     * Puts the entry into its block, in place of the one of the same name; that block becomes the
     * current block.
     * @param notify whether listeners hear of it (not if the entry is as at its saveState)
     */
    public void replaceEntry(InputInterfacePrimitiveEntry entry, Object source, boolean notify) {
	current = entry.getBlock();
	current.put(entry);
	if (notify && entry.isChanged()) fireEntryChanged(source, entry);
    }

    public void removeEntry(InputInterfacePrimitiveEntry entry, Object source) {
	removeEntry(entry, source, true);
    }

    /**
     * Removes the entry from its block; that block becomes the current block.
     */
    public void removeEntry(InputInterfacePrimitiveEntry entry, Object source, boolean notify) {
	current = entry.getBlock();
	current.remove(entry);
	if (notify) fireEntryChanged(source, entry);
    }

    /**
     * Replaces the block blockName in parentName by a copy of the same block of another input. If
     * the other input has no such block, nothing is swapped.
     * @param parentName full name of the parent block, or __ROOT__
     */
    public void swapBlock(String parentName, String blockName, InputInterface from, Object source) {
	String parentPath = parentName.equals(__ROOT__) ? "" : parentName;
	InputInterfaceBlock parent = path(root, parentPath, true);
	InputInterfaceBlock fromParent = path(from.root, parentPath, false);
	InputInterfaceBlock block = fromParent == null ? null : fromParent.getBlock(blockName, false);
	if (block == null) return;
	for (InputInterfaceEntryChangeListener l : new Vector<InputInterfaceEntryChangeListener>(entryListeners)) {
	    l.inputInterfaceInitializing();
	}
	InputInterfaceBlock old = parent.getBlock(blockName, false);
	if (old != null) parent.remove(old);
	parent.put(block.copy());
	current = root;
	for (InputInterfaceEntryChangeListener l : new Vector<InputInterfaceEntryChangeListener>(entryListeners)) {
	    l.inputInterfaceInitialized();
	}
	for (InputInterfaceBlockChangeListener l : new Vector<InputInterfaceBlockChangeListener>(blockListeners)) {
	    l.inputInterfaceBlockChanged(new InputInterfaceBlockChangeEvent(source));
	}
    }

    /**
     * @return the input in the file format
     */
    public String toString() {
	StringBuilder out = new StringBuilder();
	root.write(out, "");
	return out.toString();
    }

    /**
     * Writes the input to its file.
     * @return false if the file can't be written
     */
    public boolean save() {
	try (Writer writer = new FileWriter(fileName)) {
	    writer.write(toString());
	    return true;
	} catch (IOException ioe) {
	    logger.error("failed to write " + fileName);
	    return false;
	}
    }

    public void addInputInterfaceEntryChangeListener(InputInterfaceEntryChangeListener l) {
	entryListeners.add(l);
    }

    public void removeInputInterfaceEntryChangeListener(InputInterfaceEntryChangeListener l) {
	entryListeners.remove(l);
    }

    public void addInputInterfaceBlockChangeListener(InputInterfaceBlockChangeListener l) {
	blockListeners.add(l);
    }

    private void fireEntryChanged(Object source, InputInterfaceEntry entry) {
	InputInterfaceEntryChangeEvent e = new InputInterfaceEntryChangeEvent(source, entry.getBlock().getFullName(), entry);
	for (InputInterfaceEntryChangeListener l : new Vector<InputInterfaceEntryChangeListener>(entryListeners)) {
	    l.inputInterfaceEntryChanged(e);
	}
    }
}
