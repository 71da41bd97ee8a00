package ciss.phase_viewer.graph;

import java.awt.Color;

import org.jfree.data.xy.XYSeries;

/**
 * One series of a SimpleChart. Points added while the chart is shown are drawn at once, because
 * every add tells the chart.
 */
public class XYData extends XYSeries
{
	/** label of the x axis; the chart takes it from its first series */
	public String xAxisName = "";
	/** label of the y axis; the chart takes it from its first series */
	public String yAxisName = "";
	/** index of the series in its chart */
	public int seriesIndex;
	/** colour of the series, or null for the chart's default */
	public Color seriesColor;

	/**
	 * @param seriesName name of the series, shown in the legend
	 */
	public XYData(String seriesName)
	{
		// Points stay in the order they are added.
		super(seriesName, false, true);
	}
}
