package ciss.phase_viewer.graph.dataset;

import java.util.Vector;

/**
 * The columns of one table that can be plotted, in the order they were added.
 */
public class DataSet
{
	private String name;
	private String fileName;
	private Vector<DataSetElement> elements = new Vector<DataSetElement>();

	/**
	 * @param name name of the table
	 */
	public DataSet(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * @param fileName the file the table was read from
	 */
	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public String getFileName()
	{
		return fileName;
	}

	/**
	 * @param column the column's values
	 * @param ident the column's name
	 */
	public void addData(String[] column, String ident)
	{
		elements.add(new DataSetElement(ident, column));
	}

	public DataSetElement[] getData()
	{
		return elements.toArray(new DataSetElement[elements.size()]);
	}

	public String toString()
	{
		return name;
	}
}
