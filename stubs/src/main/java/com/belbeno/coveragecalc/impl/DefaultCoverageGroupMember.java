// Stand-in for the host's coverage calculator (not available here): an immutable weighted member.
package com.belbeno.coveragecalc.impl;

import com.belbeno.coveragecalc.spi.model.ICoverageGroupMember;

public final class DefaultCoverageGroupMember implements ICoverageGroupMember
{
	public DefaultCoverageGroupMember(String name, double weight)
	{
		m_name = name;
		m_weight = weight;
	}

	@Override
	public String getName()
	{
		return m_name;
	}

	@Override
	public double getWeight()
	{
		return m_weight;
	}

	private final String m_name;
	private final double m_weight;
}
