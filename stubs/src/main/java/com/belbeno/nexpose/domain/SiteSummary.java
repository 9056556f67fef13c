// Stand-in for the scanner console's site summary (not available here): the ID and name of one site.
package com.belbeno.nexpose.domain;

public class SiteSummary
{
	public SiteSummary(String name, Integer id)
	{
		m_name = name;
		m_id = id;
	}

	public Integer getId()
	{
		return m_id;
	}

	public String getName()
	{
		return m_name;
	}

	private final String m_name;
	private final Integer m_id;
}
