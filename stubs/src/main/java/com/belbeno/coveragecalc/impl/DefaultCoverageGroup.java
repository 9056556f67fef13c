// Stand-in for the host's coverage calculator (not available here): an immutable weighted group.
package com.belbeno.coveragecalc.impl;

import com.belbeno.coveragecalc.spi.model.ICoverageGroup;
import com.belbeno.coveragecalc.spi.model.ICoverageGroupMember;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class DefaultCoverageGroup implements ICoverageGroup
{
	/**
	 * @param type how members combine; UNRELATED is the only mode, so it needs no storing
	 */
	public static DefaultCoverageGroupBuilder newBuilder(String name, ICoverageGroup.TYPE type)
	{
		return new DefaultCoverageGroupBuilder(name);
	}

	private DefaultCoverageGroup(String name, double weight, List<ICoverageGroupMember> members)
	{
		m_name = name;
		m_weight = weight;
		m_members = Collections.unmodifiableList(new ArrayList<>(members));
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

	@Override
	public Collection<ICoverageGroupMember> getMembers()
	{
		return m_members;
	}

	/** Weight defaults to 1. */
	public static final class DefaultCoverageGroupBuilder
	{
		private DefaultCoverageGroupBuilder(String name)
		{
			m_name = name;
		}

		public DefaultCoverageGroupBuilder setWeight(double weight)
		{
			m_weight = weight;
			return this;
		}

		public DefaultCoverageGroupBuilder addMember(ICoverageGroupMember member)
		{
			m_members.add(member);
			return this;
		}

		public DefaultCoverageGroup build()
		{
			return new DefaultCoverageGroup(m_name, m_weight, m_members);
		}

		private final String m_name;
		private double m_weight = 1.0;
		private final List<ICoverageGroupMember> m_members = new ArrayList<>();
	}

	private final String m_name;
	private final double m_weight;
	private final List<ICoverageGroupMember> m_members;
}
