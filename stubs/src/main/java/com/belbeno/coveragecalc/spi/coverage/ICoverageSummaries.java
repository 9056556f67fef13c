// Stand-in for the host's coverage calculator (not available here): read-only coverage summaries by
// name.
package com.belbeno.coveragecalc.spi.coverage;

import com.belbeno.coveragecalc.impl.DefaultCoverageSummaries;

public interface ICoverageSummaries
{
	/** Summaries with no entries: getSummary always returns null. */
	ICoverageSummaries EMPTY_SUMMARY = new DefaultCoverageSummaries(null);

	/**
	 * @return the summary for the name, or null when there is none
	 */
	ICoverageSummary getSummary(String name);
}
