package ciss.phase_viewer.primitiveguis.tableforinputinterface;

import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.common.Command;
import ciss.phase_viewer.common.TaggedString;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.inputinterface.InputInterfaceEntryChangeEvent;
import ciss.phase_viewer.inputinterface.InputInterfaceEntryChangeListener;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTable;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTableColumns;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTableSpecManager;

import java.util.EventListener;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

/**
 * The model of a TableForInputInterface: the shown columns of a table of the input (or of the
 * atoms of an AtomCoords). It is filled from the input and writes every change of its rows back.
 * Its table events go to the listener given, if that is a TableModelListener, which hands them
 * back to execute (the model is a Command); otherwise the model hears them itself.
 */
public class TableModelForInputInterface extends DefaultTableModel implements InputInterfaceEntryChangeListener, Command,
	TableModelListener {
    private static Logger logger = Logger.getLogger(TableModelForInputInterface.class.getName());
    protected String[] specs;
    protected InputInterface inputInterface;
    protected InputInterfaceTableColumns[] cols;
    protected int[] map;
    protected boolean notify = true;
    protected boolean loading = false;
    private AtomCoords coords;
    private TableForInputInterface parentTable;

    /**
     * @return the model of the table specs[0] of the input: one of a TableModelForNonTabularData
     * for entries shown as a table
     * @param map the spec columns shown, in their order
     * @param columnIndex which of the specs of that name
     */
    public static TableModelForInputInterface getInstance(String[] specs, InputInterface ii, int[] map,
							  EventListener listener, boolean nonTabular, int columnIndex) {
	InputInterfaceTableColumns[] cols = ii.getInputInterfaceTableSpecManager().getTableSpec(specs[0], columnIndex).getTableColumns();
	TableModelForInputInterface model = nonTabular ? new TableModelForNonTabularData(specs, ii, cols, map, columnIndex)
	    : new TableModelForInputInterface(specs, ii, cols, map);
	model.init(listener);
	ii.addInputInterfaceEntryChangeListener(model);
	return model;
    }

    /**
     * @return the model of the atoms of coords, shown in the columns of the table spec specs[0];
     * its edits go to the atoms
     */
    public static TableModelForInputInterface getInstance(AtomCoords coords, String[] specs,
							  InputInterfaceTableSpecManager manager, int[] map,
							  EventListener listener, TableForInputInterface table) {
	TableModelForInputInterface model = new TableModelForInputInterface(specs, null, manager.getTableSpec(specs[0]).getTableColumns(), map);
	model.coords = coords;
	model.init(listener);
	model.setParentTable(table);
	return model;
    }

    protected TableModelForInputInterface(String[] specs, InputInterface ii, InputInterfaceTableColumns[] cols, int[] map) {
	this.specs = specs;
	this.inputInterface = ii;
	this.cols = cols;
	this.map = map;
	String[] names = new String[map.length];
	for (int i = 0; i < map.length; i++) names[i] = cols[map[i]].getName();
	setColumnIdentifiers(names);
    }

    private void init(EventListener listener) {
	load();
	addTableModelListener(listener instanceof TableModelListener ? (TableModelListener) listener : this);
    }

    /**
     * @param notify false while a batch of edits is made: the input's listeners hear of them when
     * it is switched on again and a cell is written once more
     */
    public void notifyInputInterfaceChangeListeners(boolean notify) {
	this.notify = notify;
    }

    public void setParentTable(TableForInputInterface table) {
	parentTable = table;
    }

    /**
     * Fills the rows anew from the input, or from the atoms.
     */
    protected void load() {
	loading = true;
	if (parentTable != null && parentTable.isEditing()) parentTable.getCellEditor().cancelCellEditing();
	setRowCount(0);
	if (coords != null) {
	    for (int r = 0; r < coords.getAtomList().size(); r++) {
		Atom atom = coords.getAtomList().getAtomAt(r);
		String[] row = new String[map.length];
		for (int i = 0; i < map.length; i++) row[i] = atomValue(atom, getColumnName(i));
		addRow(row);
	    }
	} else {
	    InputInterfaceTable table = inputInterface.getInputInterfaceTable(specs[0]);
	    for (Object o : table.getTableData()) {
		String[] cells = (String[]) o;
		String[] row = new String[map.length];
		for (int i = 0; i < map.length; i++) {
		    int k = table.getIndexFor(getColumnName(i));
		    row[i] = k < 0 || k >= cells.length ? "" : cells[k];
		}
		addRow(row);
	    }
	}
	loading = false;
    }

    private static String atomValue(Atom atom, String name) {
	int xyz = "rx ry rz".indexOf(name.toLowerCase());
	if (name.equalsIgnoreCase("element")) return atom.getElementName();
	if (name.length() == 2 && xyz >= 0) return atom.getPos()[xyz / 3];
	String value = atom.getProperty(name);
	return value == null ? "" : value;
    }

    protected String cell(int row, int col) {
	Object value = getValueAt(row, col);
	return value == null ? "" : value.toString().trim();
    }

    public void tableChanged(TableModelEvent e) {
	execute(e);
    }

    /**
     * Writes the change that the table event tells of.
     */
    public void execute(EventObject e) {
	if (loading || !(e instanceof TableModelEvent)) return;
	TableModelEvent te = (TableModelEvent) e;
	if (coords != null) {
	    writeAtoms(te);
	} else {
	    write(te);
	}
    }

    /**
     * Inserted and deleted rows are inserted and deleted in the input table, so the columns not
     * shown keep their rows; any other change rewrites the shown columns of every row.
     */
    protected void write(TableModelEvent e) {
	InputInterfaceTable table = inputInterface.getInputInterfaceTable(specs[0]);
	Vector data = table.getTableData();
	if (table.getColumnIdentifiers().length == 0) {
	    String[] ids = new String[cols.length];
	    for (int i = 0; i < cols.length; i++) ids[i] = cols[i].getName();
	    table.setTableIdentifiers(ids);
	}
	if (e.getType() == TableModelEvent.DELETE) {
	    for (int r = Math.min(e.getLastRow(), data.size() - 1); r >= e.getFirstRow(); r--) data.remove(r);
	    return;
	}
	if (e.getType() == TableModelEvent.INSERT) {
	    for (int r = e.getFirstRow(); r <= e.getLastRow(); r++) table.insertTableDataRow(defaultRow(table), r);
	}
	while (data.size() < getRowCount()) table.insertTableDataRow(defaultRow(table), data.size());
	while (data.size() > getRowCount()) data.remove(data.size() - 1);
	for (int i = 0; i < getColumnCount(); i++) {
	    // a column the input table lacks is added to it (with a row, taken out again)
	    if (table.getIndexFor(getColumnName(i)) >= 0) continue;
	    table.insertTableDataRow(new String[] {getColumnName(i)}, new String[] {""}, 0);
	    data.remove(0);
	}
	for (int r = 0; r < getRowCount(); r++) {
	    String[] cells = (String[]) data.get(r);
	    for (int i = 0; i < getColumnCount(); i++) cells[table.getIndexFor(getColumnName(i))] = cell(r, i);
	}
    }

    private String[] defaultRow(InputInterfaceTable table) {
	String[] ids = table.getColumnIdentifiers();
	String[] row = new String[ids.length];
	for (int k = 0; k < ids.length; k++) {
	    row[k] = "";
	    for (InputInterfaceTableColumns col : cols) {
		if (col.getName().equalsIgnoreCase(ids[k])) row[k] = col.getDefaultValue();
	    }
	}
	return row;
    }

    private void writeAtoms(TableModelEvent e) {
	Vector<Atom> atoms = coords.getAtomList();
	if (e.getType() == TableModelEvent.DELETE) {
	    for (int r = Math.min(e.getLastRow(), atoms.size() - 1); r >= e.getFirstRow(); r--) atoms.remove(r);
	    return;
	}
	while (atoms.size() < getRowCount()) atoms.add(new Atom("", new String[] {"0", "0", "0"}, new TaggedString[0]));
	for (int r = 0; r < getRowCount(); r++) {
	    Atom atom = atoms.get(r);
	    String[] pos = atom.getPos().clone();
	    for (int i = 0; i < getColumnCount(); i++) {
		String name = getColumnName(i);
		int xyz = "rx ry rz".indexOf(name.toLowerCase());
		if (name.equalsIgnoreCase("element")) {
		    atom.setElementName(cell(r, i));
		} else if (name.length() == 2 && xyz >= 0) {
		    pos[xyz / 3] = cell(r, i);
		} else {
		    atom.setAuxil(new TaggedString[] {new TaggedString(name, cell(r, i))});
		}
	    }
	    atom.setPos(pos);
	}
    }

    /**
     * Loads the rows anew when another one has changed an entry of this table's block.
     */
    public void inputInterfaceEntryChanged(InputInterfaceEntryChangeEvent e) {
	if (e.getSource() == this || e.getTag() == null || !e.getTag().equalsIgnoreCase(specs[0])) return;
	load();
    }

    public void inputInterfaceInitializing() {
    }

    /**
     * Loads the rows anew after a block was replaced.
     */
    public void inputInterfaceInitialized() {
	load();
    }
}
