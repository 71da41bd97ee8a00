/*
 * A Swing table whose model, column editors, header and optional "apply to all" row are all built
 * from a table spec looked up by the first input specification string and a column index. Every
 * constructor stores its arguments, then runs init (spec lookup, default column map, model) and
 * then createAll (apply-to-all row, editors, header, panel), in that order. The shown columns map
 * onto spec columns through mapSpecCol, which the header's right-click menu rewrites before the
 * model and editors are rebuilt. Apply-to-all editors report their Swing events to this table,
 * which calls their execute method. Those methods then call doApplyToAll to write one value down a
 * whole column.
 */
package ciss.phase_viewer.primitiveguis.tableforinputinterface;

import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.common.CheckBoxTableCellRenderer;
import ciss.phase_viewer.common.Command;
import ciss.phase_viewer.common.ConstParameters;
import ciss.phase_viewer.common.ExcelAdapter;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.inputinterface.InputInterfaceEntryChangeListener;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTableColumns;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTableSpec;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTableSpecManager;
import ciss.phase_viewer.inputinterface.inputinterfacetable.RightClickItems;
import ciss.phase_viewer.primitiveguis.ToolTippedCombo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.DecimalFormat;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * A generic table used by InputInterface objects.
 */
public class TableForInputInterface extends JTable implements ItemListener, ActionListener, CaretListener,
        PopupMenuListener {

    private static Logger logger = Logger.getLogger(TableForInputInterface.class.getName());
    private String[] idents;
    private Vector tableData;
    /**
     * Only element 0 is used here, as the key for the spec lookup and in log lines, so the array
     * must have at least one element. The whole array is also passed to the model factory.
     */
    private String[] inputSpecifications; // something like
                                          // "kbi:pathways:kbi-pathways"
    private InputInterface inputInterface;
    /**
     * Taken from the input interface in init. When it, or the spec it returns, is null, createAll
     * builds nothing.
     */
    private InputInterfaceTableSpecManager manager;
    private InputInterfaceTableSpec tableSpec;
    private InputInterfaceTableColumns[] tableCols;
    /**
     * Entry i holds the index into tableCols of shown column i; for example {0,2} shows spec
     * columns 0 and 2. init fills it with an identity map when no map is given, and deleteColumn
     * and addColumn replace it with a new array.
     */
    private int[] mapSpecCol; // maps the shown columns to the columns of the
                              // table spec
    private EventListener eventListener; // for ex. a listener that listens to
                                         // combobox events
    private JPanel panel; // the panel to stick this JTable into
    /**
     * Stays null when no shown column has apply-to-all; the apply-to-all editors read their on/off
     * state from row 0 of this table.
     */
    private CheckBoxTable cbtable; // has the "apply to all" stuff in it
    private DecimalFormat formater = ConstParameters.formater;
    /**
     * Read from the spec in init. When true, createTable uses setEditorsAndRenderers instead of
     * per-column editors, and updateCellEditor does nothing.
     */
    private boolean non_tabular = false;
    private boolean row_oriented = false;
    private String[] row_oriented_columns;
    /**
     * Passed with the specification key to getTableSpec and to the non-coordinate model factory,
     * so one key can select different specs.
     */
    private int columnIndex = 0;
    /**
     * When non-null, getTableModel uses the coordinate-based model factory instead of the one
     * keyed by specifications and column index.
     */
    private AtomCoords coords;

    /**
     * Set only by the constructor that takes a font; MyTableCellRenderer applies it when it is
     * non-null.
     */
    private Font cellFont;

    public TableForInputInterface(String[] inputSpecifications, InputInterface inputInterface, int[] mapSpecCol,
            EventListener eventListener) {

        this.inputSpecifications = inputSpecifications;
        this.inputInterface = inputInterface;
        this.mapSpecCol = mapSpecCol;
        this.eventListener = eventListener;
        this.columnIndex = 0;

        // init must run before createAll, because createAll needs the manager, spec and model that
        // init sets up.
        init();
        createAll();

    }

    public TableForInputInterface(AtomCoords coords, String[] inputSpecifications, InputInterface inputInterface,
            int[] mapSpecCol, EventListener eventListener) {

        // Stored before init so that the first getTableModel call already takes the
        // coordinate-based branch.
        this.coords = coords;
        this.inputSpecifications = inputSpecifications;
        this.inputInterface = inputInterface;
        this.mapSpecCol = mapSpecCol;
        this.eventListener = eventListener;
        this.columnIndex = 0;

        init();
        createAll();

    }

    /**
     * With no column map given, init builds a one-to-one map covering every spec column.
     */
    public TableForInputInterface(String[] inputSpecifications, InputInterface inputInterface,
            EventListener eventListener) {

        this.inputSpecifications = inputSpecifications;
        this.inputInterface = inputInterface;
        this.eventListener = eventListener;
        this.columnIndex = 0;

        init();
        createAll();

    }

    public TableForInputInterface(String[] inputSpecifications, InputInterface inputInterface, int[] mapSpecCol,
            EventListener eventListener, int columnIndex) {

        this.inputSpecifications = inputSpecifications;
        this.inputInterface = inputInterface;
        this.mapSpecCol = mapSpecCol;
        this.eventListener = eventListener;
        this.columnIndex = columnIndex;

        init();
        createAll();

    }

    public TableForInputInterface(String[] inputSpecifications, InputInterface inputInterface, int[] mapSpecCol,
            EventListener eventListener, int columnIndex, Font cellFont) {

        this.inputSpecifications = inputSpecifications;
        this.inputInterface = inputInterface;
        this.mapSpecCol = mapSpecCol;
        this.eventListener = eventListener;
        this.columnIndex = columnIndex;
        this.cellFont = cellFont;

        init();
        createAll();

    }

    public TableForInputInterface(String[] inputSpecifications, InputInterface inputInterface,
            EventListener eventListener, int columnIndex) {

        this.inputSpecifications = inputSpecifications;
        this.inputInterface = inputInterface;
        this.eventListener = eventListener;
        this.columnIndex = columnIndex;

        init();
        createAll();

    }

    // checkbox
    public void itemStateChanged(ItemEvent e) {

        // The source must implement Command, or the cast throws ClassCastException.
        // CheckBoxApplyToAll registers this table as its ActionListener, but its execute does
        // nothing.
        Command command = (Command) e.getSource();
        command.execute(e);

    }

    // combobox
    public void actionPerformed(ActionEvent e) {

        // Every ActionEvent source that reaches this table must implement Command, because the
        // cast throws ClassCastException for any other source.
        Command command = (Command) e.getSource();
        command.execute(e);

    }

    // textfield
    public void caretUpdate(CaretEvent e) {

        // TextFieldApplyToAll registers this table as its caret listener, so every caret move in
        // such a field runs its execute.
        Command command = (Command) e.getSource();
        command.execute(e);

    }

    public void popupMenuCanceled(PopupMenuEvent e) {
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

        // ComboBoxApplyToAll registers this table as its popup listener, so closing its list runs
        // its execute.
        Command command = (Command) e.getSource();
        command.execute(e);

    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    }

    private TableModelListener[] tlisteners;

    public void removeListeners() {
        // Saves the current model's listeners and detaches them. restoreListeners re-attaches the
        // saved set to whatever model is current at that time, so the model should not be swapped
        // between the two calls.
        tlisteners = ((DefaultTableModel) getModel()).getTableModelListeners();
        if (tlisteners != null) {
            for (int i = 0; i < tlisteners.length; i++) {
                ((DefaultTableModel) getModel()).removeTableModelListener(tlisteners[i]);
            }
        }
    }

    public void restoreListeners() {
        // Does nothing if removeListeners was never called. A second call adds the same listeners
        // again.
        if (tlisteners != null) {
            for (int i = 0; i < tlisteners.length; i++) {
                ((DefaultTableModel) getModel()).addTableModelListener(tlisteners[i]);
            }
        }
    }

    /**
     * gets the panel stuck to this table
     * 
     * @return the panel holding the header, the "apply to all" row and this
     *         table
     */
    public JPanel getPanel() {
        // createPanel empties the panel first, so repeated calls rebuild it rather than adding the
        // components twice.
        createPanel();
        return panel;
    }

    /**
     * checks table for data. ignores entries in the "ignore" parameter
     */
    public boolean hasData(boolean[] ignore) {

        boolean hasdata = false;
        TableModel model = this.getModel();
        int icol = model.getColumnCount();
        int irow = model.getRowCount();
        for (int i = 0; i < irow; i++) {
            for (int j = 0; j < icol; j++) {
                // ignore is indexed by model column and must be at least as long as the column
                // count when it is given. Each value is cast to String, so a non-null value of
                // another type throws ClassCastException.
                if (ignore == null || !ignore[j]) {
                    String data = (String) model.getValueAt(i, j);
                    if (data != null) {
                        // Whitespace-only cells do not count: a row holding "  " and null gives
                        // false, while a single "1.0" anywhere gives true.
                        if (data.trim().length() != 0) {
                            hasdata = true;
                        }
                    }
                }
            }
        }
        return hasdata;
    }

    private void init() {

        logger.debug("at init(): " + inputSpecifications[0]);
        @SuppressWarnings("unused")
        ExcelAdapter myAd = new ExcelAdapter(this);
        manager = inputInterface.getInputInterfaceTableSpecManager();
        if (manager != null) {
            // The spec is looked up by key together with columnIndex; RowMouseListener, by
            // contrast, looks it up by key alone.
            tableSpec = manager.getTableSpec(inputSpecifications[0], columnIndex);
        }
        if (tableSpec == null) {
            // Without a spec the table stays empty in its panel, and createAll builds nothing.
            panel = new JPanel();
            return;
        }
        tableCols = tableSpec.getTableColumns();

        // if the mapping spec cols is not provided
        // defaults to a 1:1 mapping...
        if (mapSpecCol == null && tableCols != null) {
            int len = tableCols.length;
            mapSpecCol = new int[len];
            for (int i = 0; i < len; i++) {
                mapSpecCol[i] = i;
            }
        }

        non_tabular = tableSpec.nonTabular();
        if (non_tabular) {
            row_oriented = tableSpec.isRowOriented();
            // The row-oriented flag and the non-tabular column names are only read when the spec
            // says the data is non-tabular.
            row_oriented_columns = tableSpec.getColumnNamesForNonTabularData();
        }

        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // The model must be set before createAll, because the editor setup and the apply-to-all
        // row both take their column counts from it.
        setModel(getTableModel());
        revalidate();
        repaint();

        // The selection listener is attached only when the supplied listener happens to implement
        // ListSelectionListener.
        if (eventListener instanceof ListSelectionListener) {
            getSelectionModel().addListSelectionListener((ListSelectionListener) eventListener);
        }

    }

    private boolean isRowEmpty(int rowIndex) {
        for (int j = 1; j < ConstParameters.COLNAME_ATOM.length; j++) {
            String value = (String) getModel().getValueAt(rowIndex, j);
            if (value == null || value.trim().length() != 0) {
                return false;
            }
        }
        return true;
    }

    private void createAll() {

        if (manager == null || tableSpec == null) {
            return;
        }
        if (inputInterface == null) {
            return;
        }
        // These are positions among the shown columns, which the apply-to-all row and the editors
        // use as their column indices.
        int[] inds = getApplyToAllIndices();

        // creates the checkbox panel
        if (inds == null || inds.length == 0) {
        } else {
            logger.debug("creating checkbox table...");
            logger.debug("column count... " + getColumnCount());
            logger.debug("indices...");
            for (int i = 0; i < inds.length; i++) {
                logger.debug(new Integer(inds[i]));
            }
            // The apply-to-all row has one cell for each model column, so its column indices line
            // up with this table's.
            cbtable = new CheckBoxTable(inds, getModel().getColumnCount());
        }

        createTable();
        createPanel();
    }

    private void createPanel() {
        panel.removeAll();
        int row = getRowCount();
        // A single-row non-tabular model gets a two-row grid; every other table is stacked in a
        // vertical box.
        if ((row == 1) && getModel() instanceof TableModelForNonTabularData) {
            panel.setLayout(new GridLayout(2, 1));
        } else {
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        }
        // The header is added to the panel directly because the table is not inside a scroll pane,
        // which would otherwise show the header. The order is header, then the apply-to-all row,
        // then the table.
        panel.add(this.getTableHeader());
        if (cbtable != null) {
            panel.add(cbtable);
        }
        panel.add(this);
        logger.debug("tableheader..." + this.getTableHeader());
        logger.debug("inputspec: " + inputSpecifications[0]);
    }

    private int[] getApplyToAllIndices() {

        Vector indvec = new Vector();
        // Walks the shown columns through the map. Example: with map {0,2,3}, where only spec
        // column 2 has apply-to-all, the result is {1}.
        for (int i = 0; i < mapSpecCol.length; i++) {
            logger.debug("cols: " + tableCols[mapSpecCol[i]]);
            if (tableCols[mapSpecCol[i]].hasApplytoAll()) {
                indvec.addElement(new Integer(i));
            }
        }

        // Returns null rather than an empty array when no shown column has apply-to-all; createAll
        // treats both the same way.
        if (indvec == null || indvec.size() == 0) {
            return null;
        } else {
            int[] ret = new int[indvec.size()];
            for (int i = 0; i < indvec.size(); i++) {
                ret[i] = ((Integer) indvec.elementAt(i)).intValue();
            }
            return ret;
        }
    }

    /*
     * updates the cell editor at column col
     */
    public void updateCellEditor(int col) {
        // Non-tabular tables keep the editors set in setEditorsAndRenderers, so this call does
        // nothing for them.
        if (non_tabular) {
            return;
        }
        // col is a shown-column index, so it is translated through mapSpecCol. Values at or beyond
        // the column count are ignored.
        if (col < getColumnCount()) {
            TableColumn colu = getColumnModel().getColumn(col);
            setCellEditor(colu, tableCols[mapSpecCol[col]], col);
        }
    }

    /**
     * sets up the cell editors for this table
     */
    private void createTable() {

        int numCols = this.getColumnCount();
        ColumnHeaderToolTips toolTips = new ColumnHeaderToolTips();
        for (int i = 0; i < numCols; i++) {
            TableColumn col = getColumnModel().getColumn(i);
            // In the non-tabular case the same full setup runs once per column, and each run
            // replaces the editors with an equivalent set.
            if (!non_tabular) {
                setCellEditor(col, tableCols[mapSpecCol[i]], i);
                setToolTip(toolTips, col, tableCols[mapSpecCol[i]]);
            } else {
                setEditorsAndRenderers();
            }

        }
        addMouseListener(new RowMouseListener());
        // The header is replaced on every rebuild, so it receives the current spec columns and map
        // array; deleteColumn and addColumn assign a new array each time.
        setTableHeader(new TableHeader(this, tableCols, mapSpecCol));
        // The tooltip listener goes on the new header, whose column model is the one the tips were
        // keyed by.
        this.getTableHeader().addMouseMotionListener(toolTips);

        logger.debug("done creating table for: " + inputSpecifications[0]);

    }

    /**
     * Keeps the default rendering and only swaps the font when a cell font was supplied.
     */
    class MyTableCellRenderer extends DefaultTableCellRenderer {

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (cellFont != null) {
                cell.setFont(cellFont);
            }

            return cell;
        }
    }

    private void setEditorsAndRenderers() {
        // first col not editable
        DefaultTableCellRenderer dtcr = new MyTableCellRenderer();
        // Column 0 is centred and gets a non-editable text field, so it acts as a read-only label
        // column. The column model must have at least one column, or getColumn(0) throws.
        dtcr.setHorizontalAlignment(SwingConstants.CENTER);
        DefaultTableCellRenderer dtcr2 = new MyTableCellRenderer();

        JTextField tf = new JTextField();
        tf.setEditable(false);
        JTextField tf2 = new JTextField();
        tf2.setEditable(true);
        DefaultCellEditor dce = new DefaultCellEditor(tf);
        DefaultCellEditor dce2 = new DefaultCellEditor(tf2);
        // Every remaining column shares one editable text field editor and one renderer.
        int icol = getModel().getColumnCount();

        columnModel.getColumn(0).setCellRenderer(dtcr);
        columnModel.getColumn(0).setCellEditor(dce);
        int colStart = 1;
        for (int i = colStart; i < icol; i++) {
            columnModel.getColumn(i).setCellRenderer(dtcr2);
            columnModel.getColumn(i).setCellEditor(dce2);
        }

    }

    private void setToolTip(ColumnHeaderToolTips toolTips, TableColumn col, InputInterfaceTableColumns tableCol) {
        String toolTip = tableCol.getToolTip();
        // Null or blank tips are skipped, so those columns show no header tooltip.
        if (toolTip == null) {
            return;
        }
        if (toolTip.trim().length() == 0) {
            return;
        }
        toolTips.setToolTip(col, tableCol.getToolTip());
    }

    /**
     * sets the renderer/editor for each column based on the
     * InputInterfaceTableSpec object for this column
     * 
     * @param col
     * @param tableCol
     */
    private void setCellEditor(TableColumn col, InputInterfaceTableColumns tableCol, int colnum) {

        // The type is compared with equals, so a null type throws NullPointerException. A type
        // other than the three known ones leaves the column's editor unchanged.
        String type = tableCol.getCellEditor();
        String defaultValue = tableCol.getDefaultValue();
        logger.debug("default value: " + defaultValue);
        boolean editable = tableCol.isEditable();
        if (type.equals(InputInterfaceTableColumns.TEXT_FIELD)) {

            JTextField textField = null;
            if (tableCol.hasApplytoAll()) {
                // An apply-to-all field is wired to the apply-to-all row and to the column index,
                // so its text can be copied down the column.
                textField = new TextFieldApplyToAll(defaultValue, cbtable, this, colnum, this);
            } else {
                textField = new JTextField(defaultValue);
            }
            textField.setEnabled(editable);
            col.setCellEditor(new DefaultCellEditor(textField));

        } else if (type.equals(InputInterfaceTableColumns.COMBO_BOX)) {

            ToolTippedCombo combo = null;
            // A combo with no usable choices falls back to a text field. In the plain case that
            // field starts empty and ignores the default value.
            if (!validChoices(tableCol.getChoices())) { // has no choices
                if (tableCol.hasApplytoAll()) {
                    col.setCellEditor(new DefaultCellEditor(
                            new TextFieldApplyToAll(defaultValue, cbtable, this, colnum, this)));
                } else {
                    col.setCellEditor(new DefaultCellEditor(new JTextField()));
                }
                return;
            }
            if (!tableCol.hasApplytoAll()) {
                combo = new ToolTippedCombo(tableCol.getChoices());
                // One tooltip is built for each choice, in choice order, so that each list entry
                // shows its own tip.
                String[] tips = new String[tableCol.getChoices().length];
                for (int i = 0; i < tableCol.getChoices().length; i++) {
                    tips[i] = tableCol.getToolTipAssociatedWithChoice(i);
                }
                combo.setToolTips(tips);
            } else {
                combo = new ComboBoxApplyToAll(tableCol.getChoices(), cbtable, this, colnum, this);
            }

            // setEditable on a combo allows typed entries; it does not lock the combo.
            combo.setEditable(editable);
            col.setCellEditor(new DefaultCellEditor(combo));

        } else if (type.equals(InputInterfaceTableColumns.CHECK_BOX)) {
            JCheckBox checkBox = null;
            if (tableCol.hasApplytoAll()) {
                // The apply-to-all checkbox always starts unchecked, whatever the spec default
                // says.
                checkBox = new CheckBoxApplyToAll(false, cbtable, this, colnum, this);
            } else {
                // Boolean parsing is true only for "true" in any letter case. Any other string, or
                // null, gives false.
                checkBox = new JCheckBox("", new Boolean(defaultValue).booleanValue());
            }
            checkBox.setEnabled(editable);
            checkBox.setHorizontalAlignment(SwingConstants.CENTER);
            col.setCellEditor(new DefaultCellEditor(checkBox));
            // The custom renderer shows the column as checkboxes and not as text.
            col.setCellRenderer(new CheckBoxTableCellRenderer());

        }
    }

    private boolean validChoices(String[] test) {

        // Example: null, {} and {" "} are all invalid, while {"a"} and {"", "b"} are valid,
        // because the blank check only applies to a single choice.
        if (test == null || test.length == 0) {
            return false;
        } else if (test.length == 1 && test[0].trim().length() == 0) {
            return false;
        }
        return true;
    }

    /*
     * sets selectedItem in column colInd of every row, stopping at the first
     * row that is completely empty
     */
    protected void doApplyToAll(Object selectedItem, int colInd) {
        int numRow = this.getRowCount();
        int numCols = this.getColumnCount();
        DefaultTableModel mod = (DefaultTableModel) getModel();
        ((TableModelForInputInterface) mod).notifyInputInterfaceChangeListeners(false);
        int swi = numRow - 1;
        if (swi < 0) {
            swi = 0;
        }
        // Writes go row by row and stop at the first row whose cells are all null or blank.
        // Example: with 5 rows where row 3 is empty, rows 0, 1 and 2 get the value.
        for (int i = 0; i < numRow; i++) {
            int nullCount = 0;
            for (int j = 0; j < numCols; j++) {
                Object obj = getModel().getValueAt(i, j);
                if (obj == null) {
                    nullCount++;
                } else if (obj.toString().trim().length() == 0) {
                    nullCount++;
                }
            }
            if (nullCount == numCols) {
                ((TableModelForInputInterface) mod).notifyInputInterfaceChangeListeners(true);
                // After notification is back on, cell (0,0) is rewritten with its own value, so
                // one change passes through the model with notification enabled.
                mod.setValueAt(mod.getValueAt(0, 0), 0, 0);
                logger.debug("done 'apply_to_all'");
                return;
            }
            logger.debug("setting " + selectedItem + " at " + i + ", " + colInd);
            mod.setValueAt(selectedItem, i, colInd);
        }
        ((TableModelForInputInterface) mod).notifyInputInterfaceChangeListeners(true);
        // With zero rows, cell (0,0) does not exist, so the closing rewrite is skipped.
        if (numRow > 0) {
            mod.setValueAt(mod.getValueAt(0, 0), 0, 0);
        }
    }

    /*
     * this one just re-creates the models, listeners and panel
     */
    public void updateAll() {
        // Rebuilds the model from the current map and flags, then rebuilds the editors, header and
        // panel.
        setModel(getTableModel());
        revalidate();
        repaint();
        createAll();

    }

    private Vector tableRightClickListeners;

    public void addTableRightClickListener(TableRightClickListener listener) {
        // The list is created on first use. Registering the same listener twice means it is
        // notified twice.
        if (tableRightClickListeners == null) {
            tableRightClickListeners = new Vector();
        }
        tableRightClickListeners.addElement(listener);
    }

    protected void deleteColumn(int col) {
        // col is a shown-column index. Example: map {0,1,2,3} with col 1 becomes {0,2,3}. The map
        // must not be empty, or the array size is negative.
        int[] tmp = new int[mapSpecCol.length - 1];
        int icount = 0;
        for (int i = 0; i < mapSpecCol.length; i++) {
            if (i != col) {
                tmp[icount] = mapSpecCol[i];
                icount++;
            }
        }
        mapSpecCol = new int[tmp.length];
        for (int i = 0; i < mapSpecCol.length; i++) {
            mapSpecCol[i] = tmp[i];
        }
        // The model must be rebuilt from the new map before createAll, so that editors are
        // assigned to the remaining columns.
        setModel(getTableModel());
        revalidate();
        repaint();
        createAll();
    }

    protected void addColumn(String name) {
        int addInd = -1;
        // Looks for the spec column with exactly this name. If none matches, -1 stays in addInd.
        for (int i = 0; i < tableCols.length; i++) {
            if (tableCols[i].getName().equals(name)) {
                addInd = i;
                break;
            }
        }
        int[] tmp = new int[mapSpecCol.length + 1];

        for (int i = 0; i < mapSpecCol.length; i++) {
            tmp[i] = mapSpecCol[i];
        }
        // The new column is appended at the right end. Example: map {0,2} plus spec column 1 gives
        // {0,2,1}.
        tmp[mapSpecCol.length] = addInd;
        mapSpecCol = new int[mapSpecCol.length + 1];
        for (int i = 0; i < mapSpecCol.length; i++) {
            mapSpecCol[i] = tmp[i];
        }
        // The old model is removed from the input interface's entry listeners before it is
        // replaced, so it stops receiving entry changes. The cast assumes the model implements
        // that listener type.
        inputInterface.removeInputInterfaceEntryChangeListener((InputInterfaceEntryChangeListener) getModel());
        setModel(getTableModel());
        revalidate();
        repaint();
        createAll();

    }

    private TableModelForInputInterface getTableModel() {
        TableModelForInputInterface tmfi = null;
        // Two factories are used: one keyed by specification strings and column index, and one
        // that also uses the atom coordinates and this table.
        if (this.coords == null) {
            tmfi = TableModelForInputInterface.getInstance(this.inputSpecifications, this.inputInterface,
                    this.mapSpecCol, this.eventListener, this.non_tabular, this.columnIndex);
        } else {
            tmfi = TableModelForInputInterface.getInstance(coords, inputSpecifications,
                    inputInterface.getInputInterfaceTableSpecManager(), mapSpecCol, eventListener, this);
        }
        // Every model built here is given this table as its parent table.
        tmfi.setParentTable(this);
        return tmfi;
    }

    class RowMouseListener extends MouseAdapter {

        JPopupMenu popup;

        protected RowMouseListener() {
            super();
        }

        public void mousePressed(MouseEvent e) {
            // The spec is fetched by key alone; when it has no right-click items, the press is
            // ignored.
            if (inputInterface.getInputInterfaceTableSpecManager().getTableSpec(inputSpecifications[0])
                    .getRightClickItems() == null) {
                return;
            }
            processClick(e);
        }

        private void processClick(MouseEvent e) {
            // Only the right button opens the menu, and the menu is rebuilt on every press from
            // the spec's current items.
            if (e.getButton() == MouseEvent.BUTTON3) {
                popup = new JPopupMenu();
                RightClickItems[] items = inputInterface.getInputInterfaceTableSpecManager()
                        .getTableSpec(inputSpecifications[0]).getRightClickItems();
                createMenu(e, items);

                // An empty item array gives an empty menu, which is not shown.
                if (popup.getComponentCount() > 0) {
                    popup.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        }

        private void createMenu(MouseEvent e, RightClickItems[] items) {
            for (int i = 0; i < items.length; i++) {
                popup.add(new RightClickMenu(e, items[i]));
            }
        }

    }

    class RightClickMenu extends JMenuItem {

        private MouseEvent me;
        private String name;

        /**
         * Keeps the press event so that, when the item is chosen later, listeners receive the
         * original click point rather than the menu's position.
         */
        protected RightClickMenu(MouseEvent me, RightClickItems item) {
            super(item.getText());
            setToolTipText(item.getToolTip());
            this.me = me;
            name = item.getName();
            init();
        }

        private void init() {

            this.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    doRightClickItem(me, name);

                }
            });
        }

        private void doRightClickItem(MouseEvent e, String name) {
            logger.debug("clicked item");
            logger.debug("you're at row: " + rowAtPoint(e.getPoint()));

            // No listeners means the choice is only logged. Otherwise each listener gets the click
            // point and the item's name.
            if (tableRightClickListeners == null) {
                return;
            }
            for (int i = 0; i < tableRightClickListeners.size(); i++) {
                ((TableRightClickListener) tableRightClickListeners.elementAt(i)).tableRightClicked(e.getPoint(), name);
            }
        }
    }

    class TableHeader extends JTableHeader implements Command {

        private Logger logger = Logger.getLogger(TableHeader.class.getName());
        private TableColumnModel model;
        private InputInterfaceTableColumns[] columns;
        private TableForInputInterface table;
        int[] map;

        /**
         * The header shares the table's column model, so its column count and header values follow
         * whatever columns the table shows.
         */
        protected TableHeader(TableForInputInterface table, InputInterfaceTableColumns[] columns, int[] map) {
            super(table.getColumnModel());
            this.table = table;
            model = table.getColumnModel();
            this.columns = columns;
            this.map = map;
            this.addMouseListener(new ColumnHeaderMouseListener());
        }

        public void execute(EventObject e) {
            MouseEvent me = null;
            if (e instanceof MouseEvent) {
                me = (MouseEvent) e;
                logger.debug("at: tableheader...");
                // Only a right-button press opens the show/hide menu; other presses do nothing.
                if (me.getButton() == MouseEvent.BUTTON3) {
                    logger.debug("right-clicked table header...");
                    showMenu((MouseEvent) e);
                }
            }
        }

        private void showMenu(MouseEvent e) {
            JPopupMenu popup = new JPopupMenu();
            int numCol = model.getColumnCount();
            // One checkbox is added for each hideable spec column. Columns that cannot be hidden
            // never appear in the menu.
            for (int i = 0; i < columns.length; i++) {
                if (!columns[i].isHideable()) {
                    continue;
                }
                ColumnHeaderCheckBox item = new ColumnHeaderCheckBox(table, columns[i].getName(), true);
                boolean vis = false;
                for (int j = 0; j < numCol; j++) {
                    // A column counts as visible when a shown header equals its trimmed name,
                    // ignoring case. The header value is cast to String.
                    if (((String) model.getColumn(j).getHeaderValue())
                            .equalsIgnoreCase(columns[i].getName().trim())) {
                        vis = true;
                        break;
                    }
                }
                item.setState(vis);
                popup.add(item);
            }
            // The menu is only shown when at least one column is hideable.
            if (popup.getComponentCount() > 0) {
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    class ColumnHeaderCheckBox extends JCheckBoxMenuItem {
        private boolean column_visible = true;
        private TableForInputInterface table;

        /**
         * 
         * @param table
         *            table containing this header
         * @param title
         *            title of column, used to identify which column was
         *            right-clicked
         * @param column_visible
         *            initially visible?
         */
        protected ColumnHeaderCheckBox(TableForInputInterface table, String title, boolean column_visible) {
            // The title is the spec column name, which the listener uses to find the column to
            // remove or add.
            super(title);
            this.column_visible = column_visible;
            this.table = table;
            this.addActionListener(new ColumnHeaderCheckBoxListener(title));

        }

        class ColumnHeaderCheckBoxListener implements ActionListener {

            private String name;

            protected ColumnHeaderCheckBoxListener(String name) {
                this.name = name;
            }

            public void actionPerformed(ActionEvent e) {
                int col = table.getColumnCount();
                // getState already holds the state after the click. Unchecked removes the first
                // shown column whose name matches exactly; checked appends the spec column with
                // that name.
                if (getState() == false) {
                    for (int i = 0; i < col; i++) {
                        if (table.getColumnName(i).equals(name)) {
                            table.deleteColumn(i);
                            return;
                        }
                    }
                } else {
                    table.addColumn(name);
                }
            }
        }
    }

    class ColumnHeaderMouseListener extends MouseAdapter {
        protected ColumnHeaderMouseListener() {
            super();
        }

        public void mousePressed(MouseEvent e) {
            // The source is the TableHeader that registered this listener, which implements
            // Command, so the cast succeeds.
            Command command = (Command) e.getSource();
            command.execute(e);
        }
    }

    /*
     * column header tool tips...
     */
    class ColumnHeaderToolTips extends MouseMotionAdapter {
        // Current column whose tooltip is being displayed.
        // This variable is used to minimize the calls to setToolTipText().
        TableColumn curCol;

        // Maps TableColumn objects to tooltips
        Map tips = new HashMap();

        // If tooltip is null, removes any tooltip text.
        public void setToolTip(TableColumn col, String tooltip) {
            // Tips are keyed by TableColumn object, so columns rebuilt by a new model get no tips
            // until setToolTip is called for them.
            if (tooltip == null) {
                tips.remove(col);
            } else {
                tips.put(col, tooltip);
            }
        }

        public void mouseMoved(MouseEvent evt) {
            TableColumn col = null;
            JTableHeader header = (JTableHeader) evt.getSource();
            JTable table = header.getTable();
            TableColumnModel colModel = table.getColumnModel();
            // getColumnIndexAtX returns -1 past the last column, in which case col stays null.
            int vColIndex = colModel.getColumnIndexAtX(evt.getX());

            // col stays null if the pointer is not over any column header
            if (vColIndex >= 0) {
                col = colModel.getColumn(vColIndex);
            }

            // The tooltip text is only updated when the pointer moves to a different column. For
            // null, or a column without a tip, the lookup gives null and clears the tip.
            if (col != curCol) {
                header.setToolTipText((String) tips.get(col));
                curCol = col;
            }
        }
    }

    class CheckBoxTable extends JTable {

        private int[] indeces; // the indeces for the columns which hava
                               // apply-to-all enabled
        private int numcols = 0;
        private Vector listeners;
        private JCheckBox[] checkBoxes;

        /**
         * Builds a one-row table with numcols columns. indeces must hold valid column positions.
         */
        public CheckBoxTable(int[] indeces, int numcols) {

            this.indeces = indeces;
            this.numcols = numcols;
            init();
        }

        void addListener(CheckBoxTableListener listener) {
            if (listeners == null) {
                listeners = new Vector();
            }
            listeners.add(listener);
        }

        boolean isSelected(int colind) {
            // All apply-to-all columns share one editor checkbox, so this reports the state of the
            // checkbox that was last edited. Columns whose editor is not a checkbox report false.
            Component comp = ((DefaultCellEditor) getColumnModel().getColumn(colind).getCellEditor()).getComponent();
            if (!(comp instanceof JCheckBox)) {
                return false;
            }
            return ((JCheckBox) comp).isSelected();
        }

        private void init() {

            // White selection colours keep the single row from showing a selection highlight.
            setSelectionForeground(Color.white);
            setSelectionBackground(Color.white);
            setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            // The model has exactly one row, and its cells hold the Boolean values that the
            // apply-to-all editors read at row 0.
            setModel(new DefaultTableModel(1, numcols));
            revalidate();
            repaint();

            JCheckBox checkBox = new JCheckBox("apply to all");
            checkBox.setHorizontalAlignment(SwingConstants.CENTER);
            checkBox.setSelected(false);
            DefaultCellEditor editorCB = new DefaultCellEditor(checkBox);

            checkBoxes = new JCheckBox[indeces.length];

            for (int i = 0; i < indeces.length; i++) {

                // Indices past the column count end the loop, so extra entries get no checkbox.
                if (i >= getColumnCount()) {
                    break;
                }
                checkBoxes[i] = new CheckBoxTableCellRenderer("apply to all");
                /*
                 * the indeces are assumed to correspond to those in
                 * mapSpecCol
                 */
                getColumnModel().getColumn(indeces[i]).setCellRenderer(new CheckBoxTableCellRenderer("apply to all"));
                getColumnModel().getColumn(indeces[i]).setCellEditor(editorCB);

                // One listener is added to the shared checkbox per apply-to-all column. A click
                // therefore reaches each CheckBoxTableListener once per such column, each time
                // with the selected column.
                checkBox.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent arg0) {
                        if (listeners == null) {
                            return;
                        }
                        for (int i = 0; i < listeners.size(); i++) {
                            ((CheckBoxTableListener) listeners.get(i)).checkBoxChecked(getSelectedColumn());
                        }
                    }
                });

            }

            JTextField tf = new JTextField("");
            tf.setEnabled(false);
            DefaultCellEditor editorTF = new DefaultCellEditor(tf);
            // Every column without apply-to-all gets a disabled text field editor, so those cells
            // cannot be edited.
            for (int i = 0; i < numcols; i++) {
                getColumnModel().getColumn(i);
                boolean is_cb = false;
                for (int j = 0; j < indeces.length; j++) {
                    if (indeces[j] == i) {
                        is_cb = true;
                        break;
                    }
                }
                if (!is_cb) {
                    getColumnModel().getColumn(i).setCellEditor(editorTF);
                }
            }

        }
    }

    class ComboBoxApplyToAll extends ToolTippedCombo implements Command {

        private Logger logger = Logger.getLogger(ComboBoxApplyToAll.class.getName());
        private JTable cbTable;
        private TableForInputInterface dataTable;
        private int lookAt;

        /**
         * lookAt is both the shown column to write to and the column in the apply-to-all row to
         * check.
         */
        public ComboBoxApplyToAll(String[] list, JTable cbTable, TableForInputInterface dataTable, int lookAt,
                EventListener listener) {
            super(list);
            super.addPopupMenuListener((PopupMenuListener) listener);
            this.cbTable = cbTable;
            this.dataTable = dataTable;
            this.lookAt = lookAt;
        }

        public void execute(EventObject e) {

            logger.debug("cbtable: " + cbTable);
            logger.debug("cbtable.getModel(): " + cbTable.getModel());
            logger.debug("cbtable.getModel.getValueAt(0,lookAt): " + cbTable.getModel().getValueAt(0, lookAt));

            try {
                // The cell stays null until its apply-to-all checkbox has been edited once. After
                // that it holds a Boolean, and any other type ends in the catch block below.
                Object obj = cbTable.getModel().getValueAt(0, lookAt);
                if (obj == null) {
                    logger.debug("obj is null at " + lookAt);
                    return;
                }

                if (((Boolean) obj).booleanValue() == true) {
                    // The value is only written down the column when apply-to-all is on and this
                    // combo's list is still open.
                    if (isPopupVisible()) {
                        dataTable.doApplyToAll(getSelectedItem(), lookAt);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    class CheckBoxApplyToAll extends JCheckBox implements Command, CheckBoxTableListener {

        private Logger logger = Logger.getLogger(CheckBoxApplyToAll.class.getName());
        private JTable cbTable;
        private TableForInputInterface dataTable;
        private int lookAt;

        /**
         * Registers with the apply-to-all row so that clicks on the row's checkbox reach
         * checkBoxChecked.
         */
        public CheckBoxApplyToAll(boolean onoff, JTable cbTable, TableForInputInterface dataTable, int lookAt,
                EventListener listener) {
            super.setSelected(onoff);
            super.addActionListener((ActionListener) listener);
            this.cbTable = cbTable;
            this.dataTable = dataTable;
            this.lookAt = lookAt;
            ((CheckBoxTable) cbTable).addListener(this);
        }

        /**
         * Does nothing; this editor's work is driven by checkBoxChecked.
         */
        public void execute(EventObject e) {
        }

        public void checkBoxChecked(int index) {
            // Only reacts when the clicked column is its own. It writes the checkbox's Boolean
            // state to every filled row of that column.
            if (lookAt == index) {
                dataTable.doApplyToAll(((CheckBoxTable) cbTable).isSelected(lookAt), lookAt);
            }

        }
    }

    class TextFieldApplyToAll extends JTextField implements Command {

        private Logger logger = Logger.getLogger(CheckBoxApplyToAll.class.getName());
        private JTable cbTable;
        private TableForInputInterface dataTable;
        private int lookAt;

        public TextFieldApplyToAll(String text, JTable cbTable, TableForInputInterface dataTable, int lookAt,
                EventListener listener) {
            super(text);
            // Its caret events come back through this table's caretUpdate to execute, so each
            // caret move is a chance to copy the text.
            super.addCaretListener((CaretListener) listener);
            this.cbTable = cbTable;
            this.dataTable = dataTable;
            this.lookAt = lookAt;
        }

        public void execute(EventObject e) {
            try {
                // Reads this column's apply-to-all cell; null means that checkbox has never been
                // edited.
                Object obj = cbTable.getModel().getValueAt(0, lookAt);
                if (obj == null) {
                    logger.debug("obj is null at " + lookAt);
                    return;
                }

                // While apply-to-all is on, each caret update rewrites the whole column with the
                // field's current text.
                if (((Boolean) obj).booleanValue() == true) {
                    String tmp = this.getText();
                    if (tmp != null) {
                        dataTable.doApplyToAll(tmp, lookAt);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    interface CheckBoxTableListener {
        /**
         * index is the column selected in the apply-to-all row when its checkbox fired.
         */
        public void checkBoxChecked(int index);
    }

}
