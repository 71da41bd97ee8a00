/*
 * A window for building one plot from columns of several data sets. Each "add" appends a group to
 * the shared DataSetCollection, made of the chosen x column as its domain and the chosen y columns
 * as its ranges, and lists it under "to plot". "clear" empties both. "plot" gives the collection
 * to a new GraphPanel as an xy or a pie plot. The axis names and the default save directory come
 * from the first group added.
 */
package ciss.phase_viewer.graph.dataset;

import ciss.phase_viewer.graph.GraphPanel;
import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

/**
 * A window to plot columns of one or more data sets together: choose a data set, its x column
 * and its y columns, "add" them to the plot, repeat with other data sets, then "plot".
 */
public class DataSetManipulator extends InternalFrameChase
{
	private static Logger logger = Logger.getLogger(DataSetManipulator.class.getName());

	private DataSet[] dataSets;
	/**
	 * Shared by add, clear and plot; its group count tells whether anything has been added.
	 */
	private DataSetCollection collection = new DataSetCollection("plot");
	/**
	 * Axis labels, set only when group 0 is added.
	 */
	private String domainName;
	private String rangeName;
	/**
	 * Folder of the first group's data file, used as the chart's default save directory; it stays
	 * null until a first group comes from a set with a file name.
	 */
	private String dir;

	private JComboBox<DataSet> comboset;
	private JComboBox<DataSetElement> combox;
	private JList<DataSetElement> listy;
	private DefaultListModel<String> added = new DefaultListModel<String>();
	/**
	 * Its selected index, 0 or 1, is passed directly as the plot type.
	 */
	private JComboBox<String> combotype = new JComboBox<String>(new String[] {"xy", "pie"});

	/**
	 * Shows the window.
	 * @param dataSets the data sets to choose from
	 */
	public DataSetManipulator(DataSet[] dataSets)
	{
		super("plot data", new Dimension(420, 420));
		this.dataSets = dataSets;
		// With no data sets, the window holds only a label, and no combo boxes or buttons are
		// made.
		if(dataSets == null || dataSets.length == 0)
		{
			getContentPane().add(new JLabel("no data to plot"));
			return;
		}

		comboset = new JComboBox<DataSet>(dataSets);
		combox = new JComboBox<DataSetElement>();
		listy = new JList<DataSetElement>();
		comboset.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showColumns();
			}
		});
		// Fills the column choices for the preselected first data set, because the listener reacts
		// only to later changes.
		showColumns();

		JButton btnadd = new JButton("add");
		JButton btnclear = new JButton("clear");
		JButton btnplot = new JButton("plot");
		btnadd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addSelected();
			}
		});
		btnclear.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Only the groups and the list are cleared; the axis names and directory stay
				// until a new group 0 is added.
				collection.initData();
				added.clear();
			}
		});
		btnplot.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				plot();
			}
		});

		JPanel pchoose = new JPanel();
		pchoose.setLayout(new BoxLayout(pchoose, BoxLayout.Y_AXIS));
		pchoose.add(titled(comboset, "data set"));
		pchoose.add(titled(combox, "x"));
		pchoose.add(titled(new JScrollPane(listy), "y"));
		JPanel pbtn = new JPanel();
		pbtn.add(btnadd);
		pbtn.add(btnclear);
		pbtn.add(combotype);
		pbtn.add(btnplot);
		JPanel p = new JPanel(new BorderLayout());
		p.add(pchoose, BorderLayout.NORTH);
		p.add(titled(new JScrollPane(new JList<String>(added)), "to plot"), BorderLayout.CENTER);
		p.add(pbtn, BorderLayout.SOUTH);
		getContentPane().add(p);
		revalidate();
	}

	private static JPanel titled(java.awt.Component c, String title)
	{
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(new TitledBorder(title));
		p.add(c);
		return p;
	}

	private void showColumns()
	{
		// The same columns fill both the x choice and the y list, so one column can be both x and
		// y.
		DataSetElement[] cols = ((DataSet)comboset.getSelectedItem()).getData();
		combox.removeAllItems();
		for(int i=0; i<cols.length; i++)
		{
			combox.addItem(cols[i]);
		}
		listy.setListData(cols);
	}

	/**
	 * Adds the chosen x column and y columns as the next group of the plot. With several data
	 * sets the series are named after their data set too.
	 */
	private void addSelected()
	{
		DataSet set = (DataSet)comboset.getSelectedItem();
		DataSetElement x = (DataSetElement)combox.getSelectedItem();
		java.util.List<DataSetElement> ys = listy.getSelectedValuesList();
		if(x == null || ys.isEmpty())
		{
			logger.error("choose an x column and at least one y column.");
			return;
		}
		// A new group takes the next free index, so groups are numbered 0, 1, 2 in the order they
		// are added.
		int index = collection.getCount();
		collection.setDomain(index, x);
		String names = "";
		for(DataSetElement y : ys)
		{
			// With two sets A and B, a y column "e" from B becomes "B: e", so series from
			// different sets get distinct names; the "to plot" entry still uses the bare names.
			String name = dataSets.length > 1 ? set.getName() + ": " + y.getName() : y.getName();
			collection.addRange(index, new DataSetElement(name, y.getData()));
			// Builds the y names separated by commas, for example "e, f"; for group 0 this becomes
			// the range axis label.
			names = names.length() == 0 ? y.getName() : names + ", " + y.getName();
		}
		if(index == 0)
		{
			domainName = x.getName();
			rangeName = names;
			if(set.getFileName() != null)
			{
				dir = new File(set.getFileName()).getParent();
			}
		}
		added.addElement(set.getName() + ": " + x.getName() + " - " + names);
	}

	private void plot()
	{
		// Pressing plot without adding first uses the current selection as the only group; if that
		// selection is incomplete, no graph is made.
		if(collection.getCount() == 0)
		{
			addSelected();
			if(collection.getCount() == 0)
			{
				return;
			}
		}
		collection.setDomainAxisName(0, domainName);
		collection.setRangeAxisName(0, rangeName);
		PlotProperties props = new PlotProperties();
		// For a pie plot, GraphPanel draws only the first y column of group 0.
		props.setPlotType(combotype.getSelectedIndex());
		props.setTitle(collection.getName());
		props.addSubPlotProperties(new SubPlotProperties(collection));
		// The new GraphPanel draws and shows itself. The groups are kept, so pressing plot again
		// redraws them, possibly with the other plot type.
		new GraphPanel(collection.getName(), props, dir);
	}
}
