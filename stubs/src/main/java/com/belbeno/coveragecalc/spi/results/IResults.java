// Stand-in for the host's coverage calculator (not available here): scores of a model against coverage
// summaries, on a 0..10 scale.
package com.belbeno.coveragecalc.spi.results;

import com.belbeno.coveragecalc.impl.DefaultModel;
import com.belbeno.coveragecalc.spi.ResultsFactory;
import com.belbeno.coveragecalc.spi.coverage.ICoverageSummaries;

public interface IResults
{
	/** Results of an empty model: score 0, and no member or group scores. */
	IResults EMPTY_RESULT = ResultsFactory.getResults(DefaultModel.newBuilder().build(), ICoverageSummaries.EMPTY_SUMMARY);

	/** The overall score, 0..getMax(); 0 when nothing could be scored. */
	double getScore();

	double getMax();

	/**
	 * @return the score of the named member, or null when the model has no such member
	 */
	IMemberScore getMemberScore(String name);

	/**
	 * @return the score of the named group, or null when the model has no such group
	 */
	IGroupScore getGroupScore(String name);
}
