// Stand-in for the host's coverage calculator (not available here): a weighted group of members
// (a security control and its configurations).
package com.belbeno.coveragecalc.spi.model;

import java.util.Collection;

public interface ICoverageGroup
{
	/**
	 * How members combine. UNRELATED, the only mode: members are scored independently and
	 * averaged by weight.
	 */
	enum TYPE
	{
		UNRELATED
	}

	String getName();

	double getWeight();

	Collection<ICoverageGroupMember> getMembers();
}
