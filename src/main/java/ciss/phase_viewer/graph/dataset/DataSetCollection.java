package ciss.phase_viewer.graph.dataset;

import java.util.Vector;

/**
 * What one (sub)plot draws: groups of columns, each a domain column with the range columns
 * drawn over it, with the names of the axes. Group i is addressed by index i.
 */
public class DataSetCollection
{
	private String name;
	private Vector<DataSetElement> domains;
	private Vector<Vector<DataSetElement>> ranges;
	private String domainAxisName;
	private String rangeAxisName;

	/**
	 * @param name name of the collection
	 */
	public DataSetCollection(String name)
	{
		this.name = name;
		initData();
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Removes every group.
	 */
	public void initData()
	{
		domains = new Vector<DataSetElement>();
		ranges = new Vector<Vector<DataSetElement>>();
	}

	/**
	 * The axis names are those of the plot; the index of the group that set them is kept for
	 * the callers' sake only.
	 */
	public void setDomainAxisName(int index, String name)
	{
		domainAxisName = name;
	}

	public void setRangeAxisName(int index, String name)
	{
		rangeAxisName = name;
	}

	public String getDomainAxisName()
	{
		return domainAxisName;
	}

	public String getRangeAxisName()
	{
		return rangeAxisName;
	}

	/**
	 * @param index group index; a new group gets the next free index
	 * @param domain the group's domain column
	 */
	public void setDomain(int index, DataSetElement domain)
	{
		grow(index);
		domains.set(index, domain);
	}

	/**
	 * @param index group index
	 * @param range a column drawn over the group's domain
	 */
	public void addRange(int index, DataSetElement range)
	{
		grow(index);
		ranges.get(index).add(range);
	}

	private void grow(int index)
	{
		while(domains.size() <= index)
		{
			domains.add(null);
			ranges.add(new Vector<DataSetElement>());
		}
	}

	/**
	 * @return number of groups
	 */
	public int getCount()
	{
		return domains.size();
	}

	public DataSetElement getDomain(int index)
	{
		return domains.get(index);
	}

	public DataSetElement[] getRanges(int index)
	{
		return ranges.get(index).toArray(new DataSetElement[0]);
	}
}
