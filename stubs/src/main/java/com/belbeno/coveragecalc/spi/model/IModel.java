// Stand-in for the host's coverage calculator (not available here): the scoring model, one coverage
// group per security control.
package com.belbeno.coveragecalc.spi.model;

import java.util.Collection;

/**
 * An immutable set of coverage groups, scored by ResultsFactory.
 */
public interface IModel
{
	Collection<ICoverageGroup> getCoverageGroups();
}
