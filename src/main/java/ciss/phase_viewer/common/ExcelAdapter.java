package ciss.phase_viewer.common;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

/**
 * Copy (Ctrl-C) and paste (Ctrl-V) of table cells through the clipboard, as spreadsheets do:
 * cells separated by tabs, rows by line breaks. Copy takes the selected cells; paste writes from
 * the first selected cell on, as far as the table reaches.
 */
public class ExcelAdapter implements ActionListener {
    private static Logger logger = Logger.getLogger(ExcelAdapter.class.getName());
    private JTable table;

    public ExcelAdapter(JTable table) {
	this.table = table;
	KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, false);
	KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK, false);
	table.registerKeyboardAction(this, "Copy", copy, JComponent.WHEN_FOCUSED);
	table.registerKeyboardAction(this, "Paste", paste, JComponent.WHEN_FOCUSED);
    }

    public void actionPerformed(ActionEvent e) {
	Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	if (e.getActionCommand().equals("Copy")) {
	    clipboard.setContents(new StringSelection(copy()), null);
	} else if (e.getActionCommand().equals("Paste")) {
	    try {
		paste((String) clipboard.getData(DataFlavor.stringFlavor));
	    } catch (Exception ex) {
		logger.warn("nothing to paste: " + ex.getMessage());
	    }
	}
    }

    /**
     * @return the selected cells, tab and line separated
     */
    public String copy() {
	StringBuilder out = new StringBuilder();
	for (int row : table.getSelectedRows()) {
	    int[] cols = table.getSelectedColumns();
	    for (int j = 0; j < cols.length; j++) {
		Object value = table.getValueAt(row, cols[j]);
		out.append(value == null ? "" : value.toString()).append(j < cols.length - 1 ? "\t" : "\n");
	    }
	}
	return out.toString();
    }

    /**
     * Writes the tab and line separated text into the table from the first selected cell on.
     */
    public void paste(String text) {
	int startRow = Math.max(table.getSelectedRow(), 0);
	int startCol = Math.max(table.getSelectedColumn(), 0);
	String[] lines = text.split("\r?\n");
	for (int i = 0; i < lines.length && startRow + i < table.getRowCount(); i++) {
	    String[] cells = lines[i].split("\t");
	    for (int j = 0; j < cells.length && startCol + j < table.getColumnCount(); j++) {
		if (table.isCellEditable(startRow + i, startCol + j)) table.setValueAt(cells[j], startRow + i, startCol + j);
	    }
	}
    }
}
