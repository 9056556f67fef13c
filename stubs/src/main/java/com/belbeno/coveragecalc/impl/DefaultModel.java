// Stand-in for the host's coverage calculator (not available here): an immutable model built group by
// group.
package com.belbeno.coveragecalc.impl;

import com.belbeno.coveragecalc.spi.model.ICoverageGroup;
import com.belbeno.coveragecalc.spi.model.IModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DefaultModel implements IModel
{
	public static DefaultModelBuilder newBuilder()
	{
		return new DefaultModelBuilder();
	}

	private DefaultModel(Collection<ICoverageGroup> groups)
	{
		m_groups = Collections.unmodifiableList(new ArrayList<>(groups));
	}

	@Override
	public Collection<ICoverageGroup> getCoverageGroups()
	{
		return m_groups;
	}

	/**
	 * Collects groups by name; a group added again under the same name replaces the earlier one.
	 */
	public static final class DefaultModelBuilder
	{
		public DefaultModelBuilder addCoverageGroup(ICoverageGroup group)
		{
			m_groups.put(group.getName(), group);
			return this;
		}

		public DefaultModel build()
		{
			return new DefaultModel(m_groups.values());
		}

		private final Map<String, ICoverageGroup> m_groups = new LinkedHashMap<>();
	}

	private final Collection<ICoverageGroup> m_groups;
}
