package ciss.phase_viewer.graph.dataset;

/**
 * One named column of a DataSet, its values as the table shows them.
 */
public class DataSetElement
{
	private String name;
	private String[] data;

	/**
	 * @param name column name
	 * @param data the column's values
	 */
	public DataSetElement(String name, String[] data)
	{
		this.name = name;
		this.data = data;
	}

	public String getName()
	{
		return name;
	}

	public String[] getData()
	{
		return data;
	}

	/**
	 * @param i row index
	 * @return the value of row i as a number, or NaN where it is not one
	 */
	public double getValue(int i)
	{
		try
		{
			return Double.parseDouble(data[i].trim());
		}
		catch(Exception e)
		{
			return Double.NaN;
		}
	}

	public String toString()
	{
		return name;
	}
}
