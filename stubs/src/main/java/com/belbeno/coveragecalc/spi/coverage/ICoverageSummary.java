// Stand-in for the host's coverage calculator (not available here): covered/total asset counts for one
// configuration or control.
package com.belbeno.coveragecalc.spi.coverage;

public interface ICoverageSummary
{
	String getName();

	int getCovered();

	/** Covered plus uncovered; not-applicable counts are left out. */
	int getTotal();

	/** 100 * covered / total, or 0 when the total is 0. */
	double getPercentageCovered();
}
