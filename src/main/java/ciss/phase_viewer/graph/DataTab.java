package ciss.phase_viewer.graph;

import ciss.phase_viewer.outputinterface.OutputData;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * One OutputData as a table of strings, for a DataPanel. Clicks select whole columns until row
 * selection is switched on.
 */
public class DataTab extends JPanel
{
	private String dataName;
	private JTable table;

	/**
	 * @param outputData the table to show
	 */
	public DataTab(OutputData outputData)
	{
		super(new BorderLayout());
		dataName = outputData.getName();
		DefaultTableModel model = new DefaultTableModel(outputData.getData2D(), outputData.getIdentifier())
		{
			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		};
		table = new JTable(model);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setColumnSelectionAllowed(true);
		table.setRowSelectionAllowed(false);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	/**
	 * @return the table; every cell holds a String
	 */
	public JTable getTable()
	{
		return table;
	}

	public String getDataName()
	{
		return dataName;
	}
}
