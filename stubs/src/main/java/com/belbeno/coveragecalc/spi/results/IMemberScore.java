// Stand-in for the host's coverage calculator (not available here): the score of one member.
package com.belbeno.coveragecalc.spi.results;

public interface IMemberScore
{
	/** 10 * covered / total; 0 when the member has no coverage data. */
	double getScore();

	/** Gain of the overall score if this member became fully covered. */
	double getDelta();

	int getCoveredAssetCount();

	int getTotalAssets();
}
