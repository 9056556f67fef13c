// Stand-in for the host's coverage calculator (not available here): the score of one group.
package com.belbeno.coveragecalc.spi.results;

public interface IGroupScore
{
	/** 10 * weighted mean coverage of the scored members; 0 when none is scored. */
	double getScore();
}
