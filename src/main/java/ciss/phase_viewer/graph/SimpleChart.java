package ciss.phase_viewer.graph;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.event.ChartProgressListener;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.AbstractXYDataset;

/**
 * A line chart of XYData series, for a GraphPanel. The axis labels come from the first series;
 * each series is drawn in its own colour where it has one.
 */
public class SimpleChart extends JPanel
{
	private JFreeChart chart;
	private String title = "";

	/**
	 * @param xyData the series; their points may still grow while the chart is shown
	 */
	public SimpleChart(XYData[] xyData)
	{
		super(new BorderLayout());
		// Series may share a name (the bands of both spins), which an XYSeriesCollection refuses;
		// this dataset takes them by their index.
		AbstractXYDataset collection = new AbstractXYDataset()
		{
			public int getSeriesCount() { return xyData.length; }
			public Comparable getSeriesKey(int s) { return xyData[s].getKey(); }
			public int getItemCount(int s) { return xyData[s].getItemCount(); }
			public Number getX(int s, int i) { return xyData[s].getX(i); }
			public Number getY(int s, int i) { return xyData[s].getY(i); }
		};
		for(int i=0; i<xyData.length; i++)
		{
			xyData[i].addChangeListener(collection);
		}
		String xname = xyData.length > 0 ? xyData[0].xAxisName : "";
		String yname = xyData.length > 0 ? xyData[0].yAxisName : "";
		chart = ChartFactory.createXYLineChart("", xname, yname, collection, PlotOrientation.VERTICAL, true, true, false);
		XYPlot plot = chart.getXYPlot();
		for(int i=0; i<xyData.length; i++)
		{
			if(xyData[i].seriesColor != null)
			{
				plot.getRenderer().setSeriesPaint(i, xyData[i].seriesColor);
			}
		}
		add(new ChartPanel(chart), BorderLayout.CENTER);
	}

	/**
	 * @param title title of the frame that shows the chart
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	/**
	 * @param title title drawn above the chart
	 */
	public void setChartTitle(String title)
	{
		chart.setTitle(title);
	}

	/**
	 * @param legend whether the chart shows its legend
	 */
	public void createLegend(boolean legend)
	{
		chart.getLegend().setVisible(legend);
	}

	/**
	 * @param listener told when a drawing of the chart starts and ends
	 */
	public void setChartProgressListener(ChartProgressListener listener)
	{
		chart.addProgressListener(listener);
	}
}
