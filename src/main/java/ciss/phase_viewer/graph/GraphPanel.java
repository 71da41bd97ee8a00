package ciss.phase_viewer.graph;

import ciss.phase_viewer.graph.dataset.DataSetCollection;
import ciss.phase_viewer.graph.dataset.DataSetElement;
import ciss.phase_viewer.graph.dataset.PlotProperties;
import ciss.phase_viewer.graph.dataset.SubPlotProperties;
import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.Dimension;
import java.io.File;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * An internal frame holding a chart: either a SimpleChart, or the plot that PlotProperties
 * describe. The chart's popup menu saves it as an image.
 */
public class GraphPanel extends InternalFrameChase
{
	private static Logger logger = Logger.getLogger(GraphPanel.class.getName());

	/**
	 * Puts the chart into a frame of the chart's size and title. The frame stays hidden until
	 * setVisible(true).
	 * @param chart the chart
	 */
	public GraphPanel(SimpleChart chart)
	{
		super(chart.getTitle(), true, true, true, true, chart.getSize());
		setVisible(false);
		getContentPane().add(chart);
	}

	/**
	 * Draws the plot and shows it.
	 * @param title title of the frame and the chart
	 * @param props what to plot
	 * @param dir where the chart's images are saved by default, or null
	 */
	public GraphPanel(String title, PlotProperties props, String dir)
	{
		super(title, new Dimension(500, 400));
		JFreeChart chart = new JFreeChart(props.getTitle(), JFreeChart.DEFAULT_TITLE_FONT, createPlot(props), true);
		ChartPanel chartPanel = new ChartPanel(chart);
		if(dir != null)
		{
			chartPanel.setDefaultDirectoryForSaveAs(new File(dir));
		}
		getContentPane().add(chartPanel);
		revalidate();
	}

	private Plot createPlot(PlotProperties props)
	{
		SubPlotProperties[] subs = props.getSubPlotProperties();
		if(props.getPlotType() == PlotProperties.PIE)
		{
			return createPiePlot(subs[0].getDataSetCollection());
		}
		if(subs.length == 1)
		{
			return createXYPlot(subs[0].getDataSetCollection());
		}
		// Several sub-plots are stacked over one domain axis.
		CombinedDomainXYPlot combined = new CombinedDomainXYPlot(new NumberAxis(subs[0].getDataSetCollection().getDomainAxisName()));
		for(int i=0; i<subs.length; i++)
		{
			combined.add(createXYPlot(subs[i].getDataSetCollection()));
		}
		return combined;
	}

	private XYPlot createXYPlot(DataSetCollection coll)
	{
		XYSeriesCollection dataset = new XYSeriesCollection();
		for(int g=0; g<coll.getCount(); g++)
		{
			DataSetElement domain = coll.getDomain(g);
			DataSetElement[] ranges = coll.getRanges(g);
			for(int r=0; r<ranges.length; r++)
			{
				// Series keys must differ, so a repeated column name gets a number.
				String key = ranges[r].getName();
				for(int n=2; dataset.indexOf(key) >= 0; n++)
				{
					key = ranges[r].getName() + " (" + n + ")";
				}
				XYSeries series = new XYSeries(key, false, true);
				int rows = Math.min(domain.getData().length, ranges[r].getData().length);
				for(int i=0; i<rows; i++)
				{
					double x = domain.getValue(i);
					double y = ranges[r].getValue(i);
					if(Double.isNaN(x) || Double.isNaN(y))
					{
						logger.warn("skipped a value that is not a number in row " + i + " of " + key);
						continue;
					}
					series.add(x, y);
				}
				dataset.addSeries(series);
			}
		}
		NumberAxis xaxis = new NumberAxis(coll.getDomainAxisName());
		xaxis.setAutoRangeIncludesZero(false);
		NumberAxis yaxis = new NumberAxis(coll.getRangeAxisName());
		yaxis.setAutoRangeIncludesZero(false);
		return new XYPlot(dataset, xaxis, yaxis, new StandardXYItemRenderer());
	}

	/**
	 * One slice per row of the first group: named by the domain column, sized by its first range
	 * column.
	 */
	private PiePlot createPiePlot(DataSetCollection coll)
	{
		DefaultPieDataset dataset = new DefaultPieDataset();
		DataSetElement domain = coll.getDomain(0);
		DataSetElement range = coll.getRanges(0)[0];
		for(int i=0; i<domain.getData().length && i<range.getData().length; i++)
		{
			double y = range.getValue(i);
			if(!Double.isNaN(y))
			{
				dataset.setValue(domain.getData()[i], y);
			}
		}
		return new PiePlot(dataset);
	}
}
