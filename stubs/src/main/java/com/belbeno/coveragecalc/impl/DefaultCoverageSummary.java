// Stand-in for the host's coverage calculator (not available here): immutable covered/uncovered/other
// counts for one name.
package com.belbeno.coveragecalc.impl;

import com.belbeno.coveragecalc.spi.coverage.ICoverageSummary;

public final class DefaultCoverageSummary implements ICoverageSummary
{
	/**
	 * @param other not-applicable count; kept out of the total
	 */
	public DefaultCoverageSummary(String name, int covered, int uncovered, int other)
	{
		m_name = name;
		m_covered = covered;
		m_uncovered = uncovered;
		m_other = other;
	}

	@Override
	public String getName()
	{
		return m_name;
	}

	@Override
	public int getCovered()
	{
		return m_covered;
	}

	@Override
	public int getTotal()
	{
		return m_covered + m_uncovered;
	}

	@Override
	public double getPercentageCovered()
	{
		return getTotal() == 0 ? 0 : 100.0 * m_covered / getTotal();
	}

	@Override
	public String toString()
	{
		return m_name + "[covered=" + m_covered + ", uncovered=" + m_uncovered + ", other=" + m_other + "]";
	}

	private final String m_name;
	private final int m_covered;
	private final int m_uncovered;
	private final int m_other;
}
