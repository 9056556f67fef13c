// Stand-in for the scanner console's asset filter (not available here): a site, asset group or tag.
package com.belbeno.nexpose.domain;

/**
 * Equal when ID and type are equal.
 */
public class Filter
{
	public Filter(int id, String name, FilterType type)
	{
		m_id = id;
		m_name = name;
		m_type = type;
	}

	public int getID()
	{
		return m_id;
	}

	public String getName()
	{
		return m_name;
	}

	public FilterType getType()
	{
		return m_type;
	}

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof Filter))
		{
			return false;
		}
		Filter filter = (Filter) other;
		return m_id == filter.m_id && m_type == filter.m_type;
	}

	@Override
	public int hashCode()
	{
		return 31 * m_id + (m_type == null ? 0 : m_type.hashCode());
	}

	@Override
	public String toString()
	{
		return m_type + ":" + m_id + "[" + m_name + "]";
	}

	private final int m_id;
	private final String m_name;
	private final FilterType m_type;
}
