// Stand-in for the host's coverage calculator (not available here): a weighted group member; its name
// is the key into the coverage summaries.
package com.belbeno.coveragecalc.spi.model;

public interface ICoverageGroupMember
{
	String getName();

	double getWeight();
}
