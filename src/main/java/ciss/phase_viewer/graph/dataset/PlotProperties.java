package ciss.phase_viewer.graph.dataset;

import java.util.Vector;

/**
 * What a GraphPanel plots: the kind of plot, its title and its sub-plots. The xy sub-plots share
 * the domain axis and are stacked; a pie is made of the first sub-plot.
 */
public class PlotProperties
{
	/** lines of the range columns over the domain column */
	public static final int XY = 0;
	/** slices of the first range column, named by the domain column */
	public static final int PIE = 1;

	private int plotType = XY;
	private String title = "";
	private Vector<SubPlotProperties> subPlots = new Vector<SubPlotProperties>();

	/**
	 * @param plotType XY or PIE; other values keep the type as it was
	 */
	public void setPlotType(int plotType)
	{
		if(plotType == XY || plotType == PIE)
		{
			this.plotType = plotType;
		}
	}

	public int getPlotType()
	{
		return plotType;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	public void addSubPlotProperties(SubPlotProperties subPlot)
	{
		subPlots.add(subPlot);
	}

	public SubPlotProperties[] getSubPlotProperties()
	{
		return subPlots.toArray(new SubPlotProperties[0]);
	}
}
