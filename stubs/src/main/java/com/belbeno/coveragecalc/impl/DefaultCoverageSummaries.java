// Stand-in for the host's coverage calculator (not available here): an immutable copy of a name to
// summary map.
package com.belbeno.coveragecalc.impl;

import com.belbeno.coveragecalc.spi.coverage.ICoverageSummaries;
import com.belbeno.coveragecalc.spi.coverage.ICoverageSummary;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class DefaultCoverageSummaries implements ICoverageSummaries
{
	/**
	 * @param summaries summaries by name, copied; null means none
	 */
	public DefaultCoverageSummaries(Map<String, ICoverageSummary> summaries)
	{
		m_summaries = summaries == null
				? Collections.<String, ICoverageSummary>emptyMap()
				: Collections.unmodifiableMap(new HashMap<>(summaries));
	}

	@Override
	public ICoverageSummary getSummary(String name)
	{
		return m_summaries.get(name);
	}

	@Override
	public String toString()
	{
		return "DefaultCoverageSummaries" + m_summaries;
	}

	private final Map<String, ICoverageSummary> m_summaries;
}
