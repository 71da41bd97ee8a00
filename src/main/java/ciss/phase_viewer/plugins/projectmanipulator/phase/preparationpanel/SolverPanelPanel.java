/*
 * Stacks two titled table editors vertically, each a TableForInputInterface tied to one input
 * entry plus buttons that add and remove rows of its DefaultTableModel. createGUI runs inside the
 * superclass constructor right after inputInterface is set, which is why it uses only that field,
 * statics and locals.
 */
package ciss.phase_viewer.plugins.projectmanipulator.phase.preparationpanel;

import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTableColumns;
import ciss.phase_viewer.plugins.projectmanipulator.phase.PhaseInputItems;
import ciss.phase_viewer.primitiveguis.tableforinputinterface.TableForInputInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

/**
 * The solvers of the SCF loop: the table of wave-function solvers (wavefunction_solver.solvers)
 * and the table of charge-mixing methods (charge_mixing.mixing_methods), each row a stage of the
 * iteration. Rows are added with the defaults of the table spec and removed by selection.
 */
public class SolverPanelPanel extends PhaseInputItems {
    private static Logger logger = Logger.getLogger(SolverPanelPanel.class.getName());

    public SolverPanelPanel(InputInterface inputInterface) {
	super(inputInterface);
    }

    public void createGUI() {
	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	add(tablePanel("wavefunction_solver.solvers", "wave function solvers"));
	add(tablePanel("charge_mixing.mixing_methods", "charge mixing"));
    }

    /**
     * name and table are final because the anonymous button listeners below capture them and use
     * them long after this method returns.
     */
    private JPanel tablePanel(final String name, String title) {
	final TableForInputInterface table = new TableForInputInterface(new String[] {name}, inputInterface, this);
	JPanel p = new JPanel();
	p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
	p.setBorder(new TitledBorder(title));
	p.add(table.getPanel());
	JPanel buttons = new JPanel();
	JButton add = new JButton("add row");
	add.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // Each model column gets the default of the spec column with the same name. A model
		    // column with no matching spec column stays null in the new row.
		    InputInterfaceTableColumns[] cols = inputInterface.getInputInterfaceTableSpecManager().getTableSpec(name).getTableColumns();
		    String[] row = new String[table.getModel().getColumnCount()];
		    for (int i = 0; i < row.length; i++) {
			for (InputInterfaceTableColumns col : cols) {
			    if (col.getName().equals(table.getModel().getColumnName(i))) row[i] = col.getDefaultValue();
			}
		    }
		    ((DefaultTableModel) table.getModel()).addRow(row);
		    table.getPanel().revalidate();
		}
	    });
	JButton remove = new JButton("remove selected rows");
	remove.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    int[] rows = table.getSelectedRows();
		    // A running cell edit is stopped before any row goes, so its pending value is
		    // committed while its row still exists.
		    if (table.isEditing()) table.getCellEditor().stopCellEditing();
		    // Rows are removed from the last selected index to the first, so each removal leaves
		    // the lower indices valid. For selection {1, 3}, row 3 goes and then row 1; removing 1
		    // first would shift the old row 3 to index 2.
		    for (int i = rows.length - 1; i >= 0; i--) ((DefaultTableModel) table.getModel()).removeRow(rows[i]);
		    table.getPanel().revalidate();
		}
	    });
	buttons.add(add);
	buttons.add(remove);
	p.add(buttons);
	return p;
    }
}
