/*
 * Shows one or more OutputData objects as tables, either as one DataTab per tab in a scrolling
 * JTabbedPane or as a single DataTab in a grid panel, with a row of action buttons underneath. The
 * mode is fixed at construction: init builds the view through create and then adds the button
 * panel, while setOutputData only rebuilds the view's contents through create. Each button action
 * finds the current DataTab and its JTable through the mode-dependent lookups getDataTab,
 * getTables or getNames. It then copies the table to the clipboard, writes it to a file, toggles
 * row selection, or turns selected columns into a DataSet plotted in a GraphPanel. Tab index i is
 * used as the index into outputData, so tab order and array order must stay aligned.
 */
package ciss.phase_viewer.graph;

import ciss.phase_viewer.common.ChaseFileChooser;
import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.graph.dataset.DataSet;
import ciss.phase_viewer.graph.dataset.DataSetCollection;
import ciss.phase_viewer.graph.dataset.DataSetElement;
import ciss.phase_viewer.graph.dataset.DataSetManipulator;
import ciss.phase_viewer.graph.dataset.PlotProperties;
import ciss.phase_viewer.graph.dataset.SubPlotProperties;
import ciss.phase_viewer.outputinterface.OutputData;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;

import org.apache.log4j.Logger;

public class DataPanel
	extends JPanel
{

	private static Logger logger = Logger.getLogger(DataPanel.class.getName());

	/**
	 * In TABBED mode tab i shows element i; in SINGLE mode only element 0 is shown and read.
	 */
	private OutputData[] outputData;
	private JTabbedPane tabbedPane;
	private JPanel panel;

	public static final int TABBED = 0;
	public static final int SINGLE = 1;
	/**
	 * Decides which container create fills and which branch every lookup takes; the single-object
	 * constructor forces SINGLE.
	 */
	private int mode = TABBED;

	/**
	 * Its selected index is read by doQuickPlot, where 0 means XY and 1 means PIE.
	 */
	private JComboBox comboplottypes;
	/**
	 * Its selected state is copied onto the current table's row-selection flag, which doQuickPlot
	 * reads to choose between all rows and only the selected rows.
	 */
	private JToggleButton btntoggle;

	public DataPanel(OutputData[] outputData)
	{
		super();

		this.outputData = outputData;

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		init();
	}


	/**
	 * The mode is assigned before init because create and init both branch on it.
	 */
	public DataPanel(OutputData[] outputData, int mode)
	{
		super();


		this.outputData = outputData;
		this.mode = mode;

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		init();
	}

	/**
	 * Wraps the single object in a one-element array so the array-based code paths can be shared.
	 */
	public DataPanel(OutputData outputDat)
	{
		super();

		this.outputData = new OutputData[1];

		outputData[0] = outputDat;
		this.mode = SINGLE;

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		init();
	}

	/**
	 * With null or empty data nothing is added, not even the buttons; create must run first so the
	 * container it adds exists.
	 */
	private void init()
	{
		if(outputData == null || outputData.length == 0)
		{
			return;
		}

		create();

		if(mode == TABBED)
		{
			this.add(tabbedPane);
		}
		else if(mode == SINGLE)
		{
			this.add(panel);
		}

		JPanel p = createButtonPanel();

		this.add(p);
	}


	public void setOutputData(OutputData[] outputData)
	{
		this.outputData = outputData;
		create();
	}

	/**
	 * Only slot 0 is replaced, so in TABBED mode the other elements of an existing array keep
	 * their tabs when create rebuilds.
	 */
	public void setOutputData(OutputData outData)
	{
		if(outputData == null)
			outputData = new OutputData[1];

		this.outputData[0] = outData;
		create();
	}

	/**
	 * Rebuilds the container for the current mode, creating it lazily on first use and emptying it
	 * with removeAll so that repeated calls replace the views instead of appending to them.
	 */
	private void create()
	{
		if(outputData == null || outputData.length == 0)
		{
			return;
		}

		if(mode == TABBED)
		{
			if(tabbedPane == null)
			{
				tabbedPane = new JTabbedPane();
				tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
			}


			tabbedPane.removeAll();
			DataTab tab;
			for(int i = 0; i < outputData.length; i++)
			{
				tab = new DataTab(outputData[i]);
				tabbedPane.addTab(outputData[i].getName(), tab);
				// The tooltip index matches the tab just added because tabs are added in array
				// order to an emptied pane.
				tabbedPane.setToolTipTextAt(i, outputData[i].getDescription());
			}

		}
		else if(mode == SINGLE)
		{
			if(panel == null)
			{
				panel = new JPanel();
				panel.setLayout(new GridLayout());
			}

			panel.removeAll();

			DataTab tab = new DataTab(outputData[0]);

			panel.add(tab);
			// Revalidation is needed so the replaced child is laid out again.
			panel.revalidate();
		}
	}

	private JPanel createButtonPanel()
	{
		// The order of this array fixes the index-to-plot-type mapping used in doQuickPlot.
		String[] plottypes = {"xy", "pie"};
		JPanel p = new JPanel();

		JButton btnquickplot = new JButton("quick plot");
		JButton btnplot = new JButton("plot");
		comboplottypes = new JComboBox(plottypes);

		JButton btnload = new JButton("load data");
		JButton btntoclip = new JButton("to clipboard");
		JButton btnexport = new JButton("export");


		btntoggle = new JToggleButton("toggle selection mode");

		JButton btndel = new JButton("delete data");
		JButton btnsave = new JButton("save data");
		JButton btnclose = new JButton("close");

		JPanel pbtn = new JPanel();
		pbtn.setLayout(new BoxLayout(pbtn, BoxLayout.Y_AXIS));
		JPanel pplot = new JPanel();
		pplot.setLayout(new BoxLayout(pplot, BoxLayout.X_AXIS));

		pplot.add(btntoclip);
		pplot.add(btnexport);
		pplot.add(btntoggle);

		pplot.add(btnquickplot);
		pplot.add(comboplottypes);
		pplot.add(btnplot);

		pbtn.add(pplot);

		p.add(pbtn);

		btnquickplot.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(!doQuickPlot())
				{
					logger.error("plot failed.");
				}
			}
		});

		btnplot.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				bootDataSetManipulator();
			}
		});

		btntoggle.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DataTab tab = getDataTab();
				if(tab == null)
				{
					logger.error("invalid data tab.");
					return;
				}

				JTable table = tab.getTable();
				if(table == null)
				{
					logger.error("'null' table");
					return;
				}

				table.setRowSelectionAllowed(btntoggle.isSelected());
			}
		});

		btnexport.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				doExport();
			}
		});

		btntoclip.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				toClipboard();
			}
		});

		return p;
	}

	/**
	 * Cells are read through the view, so the text follows the current column order; for two rows
	 * of three columns the result is "a\tb\tc\nd\te\tf\n".
	 */
	private void toClipboard()
	{
		DataTab tab = getDataTab();
		if(tab == null)
		{
			logger.error("invalid data tab.");
			return;
		}

		JTable table = tab.getTable();
		if(table == null)
		{
			logger.error("'null' table");
			return;
		}


		StringBuffer str = new StringBuffer();

		int numcols = table.getColumnCount();
		int numrows = table.getRowCount();

		for(int i=0; i<numrows; i++)
		{
			for(int j=0; j<numcols; j++)
			{
				if(j==0)
				{
					str.append(table.getValueAt(i,j));
				}
				else
				{
					str.append("\t" + table.getValueAt(i,j));
				}
			}
			str.append("\n");
		}

		Utils.toClipboard(str.toString());
	}


	/**
	 * Writes a header line starting with "#  " followed by each column name and two spaces, then
	 * one line per row in the same format; columns x and y give the header "#  x  y  ".
	 */
	private void doExport()
	{
		DataTab tab = getDataTab();
		if(tab == null)
		{
			logger.error("invalid data tab.");
			return;
		}

		JTable table = tab.getTable();
		if(table == null)
		{
			logger.error("'null' table");
			return;
		}



		ChaseFileChooser chooser = new ChaseFileChooser("base", true);
		chooser.setFileSelectionMode(ChaseFileChooser.FILES_ONLY);
		int conf = chooser.showDialog(this, "do export");

		// Any result other than approval, such as a cancelled dialog, ends the export before any
		// file is opened.
		if(conf != ChaseFileChooser.APPROVE_OPTION)
		{
			logger.info("canceled");
			return;
		}

		File exportTo = chooser.getSelectedFile();


		int numcols = table.getColumnCount();
		int numrows = table.getRowCount();

		logger.info("writing identifiers...");

		String idents = "#  ";
		for(int i=0; i<numcols; i++)
		{
			idents = idents + table.getColumnName(i) + "  ";
		}



		PrintWriter writer = null;
		try
		{
			writer = new PrintWriter(new	BufferedWriter(new FileWriter(exportTo)));
			writer.println(idents);

			logger.info("writing data...");
			for(int i=0; i<numrows; i++)
			{
				String rowdata = "";
				for(int j=0; j<numcols; j++)
				{
					// Row cells are read in the view's column order, as the header is, and
					// separated the same way.
					rowdata = rowdata + table.getValueAt(i,j) + "  ";
				}
				writer.println(rowdata);
			}


			logger.info("... export to " + exportTo.getAbsolutePath() + " finished.");

		}
		catch(Exception exc)
		{
			logger.error("failed export.");
			exc.printStackTrace();
		}
		finally
		{
			try
			{
				writer.close();
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
		}
	}

	/**
	 * Converts all shown tables into DataSets and passes them to a new DataSetManipulator; no
	 * reference to it is kept here.
	 */
	private void bootDataSetManipulator()
	{
		DataSet[] dsets = createDataSet();
		DataSetManipulator m = new DataSetManipulator(dsets);
	}

	/**
	 * Builds one DataSet per table, named from its DataTab and given the file name of the
	 * outputData element at the same index, with one data column per view column. Returns null
	 * when either lookup fails.
	 */
	private DataSet[] createDataSet()
	{
		DataSet[] ret = null;
		if(mode == TABBED)
		{
			ret = new DataSet[tabbedPane.getTabCount()];
		}
		else
		{
			ret = new DataSet[1];
		}

		JTable[] tables = getTables();
		String[] names = getNames();
		if(tables == null || names == null)
		{
			return null;
		}

		for(int i=0; i<tables.length; i++)
		{
			ret[i] = new DataSet(names[i]);
			ret[i].setFileName(outputData[i].getFileName());

			int nrow = tables[i].getRowCount();
			int ncol = tables[i].getColumnCount();
			String[] idents = new String[ncol];

			for(int j=0; j<ncol; j++)
			{
				idents[j] = tables[i].getColumnName(j);
			}

			for(int j=0; j<ncol; j++)
			{
				String[] data = new String[nrow];
				for(int k=0; k<nrow; k++)
				{
					// Cells must hold Strings, or this cast throws ClassCastException.
					data[k] = (String)tables[i].getValueAt(k,j);
				}
				ret[i].addData(data, idents[j]);
			}
		}
		return ret;
	}


	/**
	 * In TABBED mode every tab must be a DataTab; in SINGLE mode the first DataTab child is used,
	 * and null is returned when there is none.
	 */
	private JTable[] getTables()
	{
		if(mode == TABBED)
		{
			JTable[] tables = new JTable[tabbedPane.getTabCount()];
			for(int i=0; i<tabbedPane.getTabCount(); i++)
			{
				tables[i] = ((DataTab)tabbedPane.getComponentAt(i)).getTable();
			}

			return tables;
		}
		else if(mode == SINGLE)
		{
			JTable[] tables = new JTable[1];
			Component component;
			for(int ii=0; ii<panel.getComponentCount(); ii++)
			{
				component = panel.getComponent(ii);
				if(component instanceof DataTab)
				{
					tables[0] = ((DataTab)component).getTable();
					return tables;
				}
			}

			return null;
		}

		return null;
	}

	/**
	 * In TABBED mode this returns null when no tab is selected; callers log and stop in that case.
	 */
	private DataTab getDataTab()
	{
		DataTab ret = null;

		if(mode == TABBED)
		{
			ret = (DataTab)tabbedPane.getSelectedComponent();
		}
		else if(mode == SINGLE)
		{
			Component component;
			for(int ii=0; ii<panel.getComponentCount(); ii++)
			{
				component = panel.getComponent(ii);
				if(component instanceof DataTab)
				{
					ret = (DataTab)component;
					return ret;
				}
			}

			return ret;
		}

		return ret;
	}

	/**
	 * In SINGLE mode, when no DataTab child exists, a one-element array holding null is returned
	 * rather than null.
	 */
	private String[] getNames()
	{
		String[] names = null;

		if(mode == TABBED)
		{
			names = new String[tabbedPane.getTabCount()];
			for(int i=0; i<tabbedPane.getTabCount(); i++)
			{
				names[i] = ((DataTab)tabbedPane.getComponentAt(i)).getDataName();
			}
			return names;
		}
		else if(mode == SINGLE)
		{
			names = new String[1];
			Component component;
			for(int ii=0; ii<panel.getComponentCount(); ii++)
			{
				component = panel.getComponent(ii);
				if(component instanceof DataTab)
				{
					names[0] = ((DataTab)component).getDataName();
					return names;
				}
			}
			return names;
		}

		return names;

	}


	private boolean doQuickPlot()
	{
		//convert selected columns into DataSetElement, then to be plotted
		JTable table = null;

		// It stays 0 in SINGLE mode, so outputData[0] supplies the name, identifiers and
		// directory.
		int tabnum=0;
		if(mode == TABBED)
		{
			tabnum = tabbedPane.getSelectedIndex();
			if(tabnum < 0)
			{
				return false;
			}

			table = ((DataTab)tabbedPane.getComponentAt(tabnum)).getTable();
		}
		else if(mode == SINGLE)
		{
			Component component;
			for(int ii=0; ii<panel.getComponentCount(); ii++)
			{
				component = panel.getComponent(ii);
				if(component instanceof DataTab)
				{
					table = ((DataTab)component).getTable();
					break;
				}
			}
		}


		int numCols = table.getColumnCount();
		int numRows = table.getRowCount();
		int numIdent = numCols;

		int[] index_selected = table.getSelectedColumns();
		// The columns may have been dragged: the identifiers and the model are in model order.
		for(int i=0; i<index_selected.length; i++)
		{
			index_selected[i] = table.convertColumnIndexToModel(index_selected[i]);
		}

		int numSelected = index_selected.length;


		// without row selection all rows are used
		int[] index_selected_rows;
		int numSelected_rows;
		// When row selection is off, every row index from 0 to numRows-1 is used, regardless of
		// any highlighted rows.
		if(!table.getRowSelectionAllowed())
		{
			index_selected_rows = new int[numRows];
			for(int i=0; i<numRows; i++)
			{
				index_selected_rows[i] = i;
			}
			numSelected_rows = numRows;
		}
		else
		{
			index_selected_rows = table.getSelectedRows();

			numSelected_rows = index_selected_rows.length;
		}



		// At least two columns are required because the first selected column becomes the domain
		// and the rest become ranges.
		if(numSelected <= 1)
		{
			logger.error("select at least two columns!");
			return false;
		}

		if(numSelected_rows <= 0)
		{
			logger.error("select at least one row!");
			return false;
		}


		DataSet dset = new DataSet(outputData[tabnum].getName());

		String[] idents = outputData[tabnum].getIdentifier();
		// Defaults are used when identifiers are missing or their count differs from the column
		// count; three columns give x, y1 and y2.
		if(idents == null || idents.length != numCols)
		{
			logger.warn("invalid identifiers. defaults are used.");

			idents = new String[numCols];
			idents[0] = "x";
			for(int i=1; i<numCols; i++)
			{
				idents[i] = "y" + String.valueOf(i);
			}
		}


		String[] selectedIdents = new String[numSelected];
		for(int i=0; i<numSelected; i++)
		{
			selectedIdents[i] = idents[index_selected[i]];
		}


		for(int i=0; i<numSelected; i++)
		{
			String[] data = new String[numSelected_rows];
			for(int j=0; j<numSelected_rows; j++)
			{
				// Values are read from the model using model column indexes, so dragged columns
				// still map to the right data.
				data[j] = (String)table.getModel().getValueAt(index_selected_rows[j],index_selected[i]);
			}

			dset.addData(data , selectedIdents[i]);
		}


		// The first element is the domain and the rest are copied into dsey; selecting x, y1 and
		// y2 gives a dsey of length 2.
		DataSetElement[] dse = dset.getData();
		DataSetElement[] dsey = new DataSetElement[dse.length - 1];

		for(int i=1; i<dse.length; i++)
		{
			dsey[i-1] = dse[i];
		}


		// The domain name is the first identifier, and the range label lists all of them including
		// it; x, y1 and y2 give "x, y1, y2".
		String axisx = selectedIdents[0];
		String axisy = selectedIdents[0];
		for(int i=1; i<selectedIdents.length; i++)
		{
			axisy = axisy + ", " + selectedIdents[i];
		}

		// An index other than 0 or 1 leaves the PlotProperties plot type unchanged.
		int type = this.comboplottypes.getSelectedIndex();
		PlotProperties props = new PlotProperties();
		if(type == 0)
		{
			props.setPlotType(PlotProperties.XY);
		}
		else if(type == 1)
		{
			props.setPlotType(PlotProperties.PIE);
		}


		props.setTitle(outputData[tabnum].getName());

		DataSetCollection coll = new DataSetCollection(outputData[tabnum].getName());
		coll.initData();
		coll.setRangeAxisName(0, axisy);
		coll.setDomainAxisName(0, axisx);
		coll.setDomain(0, dse[0]);
		for(int i=0; i<dsey.length; i++)
		{
			coll.addRange(0, dsey[i]);
		}

		SubPlotProperties spp = new SubPlotProperties(coll);
		props.addSubPlotProperties(spp);


		String title = outputData[tabnum].getName();
		// Each whitespace character becomes an underscore, so "run 1 data" becomes "run_1_data".
		title = title.replaceAll("\\s", "_");
		// The plot's directory is the parent of the output file's path, which is null when that
		// path has no parent.
		String dir = new File(outputData[tabnum].getFileName()).getParent();

		GraphPanel g = new GraphPanel(title, props, dir);


		return true;
	}



}
