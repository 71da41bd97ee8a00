package ciss.phase_viewer.graph.dataset;

/**
 * One sub-plot of a plot: the columns it draws.
 */
public class SubPlotProperties
{
	private DataSetCollection collection;

	/**
	 * @param collection the columns of the sub-plot
	 */
	public SubPlotProperties(DataSetCollection collection)
	{
		this.collection = collection;
	}

	public DataSetCollection getDataSetCollection()
	{
		return collection;
	}
}
