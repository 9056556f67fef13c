// Stand-in for the host's coverage calculator (not available here): scores a model against
// coverage summaries on a 0..10 scale.
package com.belbeno.coveragecalc.spi;

import com.belbeno.coveragecalc.spi.coverage.ICoverageSummaries;
import com.belbeno.coveragecalc.spi.coverage.ICoverageSummary;
import com.belbeno.coveragecalc.spi.model.ICoverageGroup;
import com.belbeno.coveragecalc.spi.model.ICoverageGroupMember;
import com.belbeno.coveragecalc.spi.model.IModel;
import com.belbeno.coveragecalc.spi.results.IGroupScore;
import com.belbeno.coveragecalc.spi.results.IMemberScore;
import com.belbeno.coveragecalc.spi.results.IResults;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stateless and thread-safe. A member's coverage f_m is covered/total of the summary under its
 * name; a member with no summary or a zero total is unscored and left out. A group scores the
 * weighted mean of its scored members (f_g) and is unscored when it has none. The overall score is
 * 10 times the weighted mean of the scored groups, or 0 when nothing is scored. A member's delta is
 * the gain of the overall score if it became fully covered, summed over the groups it is in, so
 * score + the sum of all deltas = 10 when every group is scored.
 */
public final class ResultsFactory
{
	public static IResults getResults(IModel model, ICoverageSummaries summaries)
	{
		double scoreSum = 0;
		double groupWeightSum = 0;
		Map<String, IGroupScore> groups = new LinkedHashMap<>();
		for (ICoverageGroup group : model.getCoverageGroups())
		{
			double[] weighed = weigh(group, summaries);
			double fraction = weighed[1] > 0 ? weighed[0] / weighed[1] : 0;
			if (weighed[1] > 0)
			{
				scoreSum += group.getWeight() * fraction;
				groupWeightSum += group.getWeight();
			}
			groups.put(group.getName(), () -> MAX * fraction);
		}
		double score = groupWeightSum > 0 ? MAX * scoreSum / groupWeightSum : 0;

		Map<String, Double> deltas = new HashMap<>();
		for (ICoverageGroup group : model.getCoverageGroups())
		{
			double memberWeightSum = weigh(group, summaries)[1];
			for (ICoverageGroupMember member : group.getMembers())
			{
				ICoverageSummary summary = summaries.getSummary(member.getName());
				double delta = 0;
				if (isScored(summary) && groupWeightSum > 0 && memberWeightSum > 0)
				{
					delta = MAX * (group.getWeight() / groupWeightSum) * (member.getWeight() / memberWeightSum)
							* (1 - fraction(summary));
				}
				deltas.merge(member.getName(), delta, Double::sum);
			}
		}

		Map<String, IMemberScore> members = new LinkedHashMap<>();
		for (Map.Entry<String, Double> entry : deltas.entrySet())
		{
			ICoverageSummary summary = summaries.getSummary(entry.getKey());
			members.put(entry.getKey(), new MemberScore(summary, entry.getValue()));
		}
		return new Results(score, groups, members);
	}

	/**
	 * @return { sum of weight * coverage, sum of weight } over the group's scored members
	 */
	private static double[] weigh(ICoverageGroup group, ICoverageSummaries summaries)
	{
		double[] rval = new double[2];
		for (ICoverageGroupMember member : group.getMembers())
		{
			ICoverageSummary summary = summaries.getSummary(member.getName());
			if (isScored(summary))
			{
				rval[0] += member.getWeight() * fraction(summary);
				rval[1] += member.getWeight();
			}
		}
		return rval;
	}

	private static boolean isScored(ICoverageSummary summary)
	{
		return summary != null && summary.getTotal() > 0;
	}

	private static double fraction(ICoverageSummary summary)
	{
		return (double) summary.getCovered() / summary.getTotal();
	}

	private ResultsFactory()
	{
	}

	private static final class Results implements IResults
	{
		Results(double score, Map<String, IGroupScore> groups, Map<String, IMemberScore> members)
		{
			m_score = score;
			m_groups = Collections.unmodifiableMap(groups);
			m_members = Collections.unmodifiableMap(members);
		}

		@Override
		public double getScore()
		{
			return m_score;
		}

		@Override
		public double getMax()
		{
			return MAX;
		}

		@Override
		public IMemberScore getMemberScore(String name)
		{
			return m_members.get(name);
		}

		@Override
		public IGroupScore getGroupScore(String name)
		{
			return m_groups.get(name);
		}

		@Override
		public String toString()
		{
			return "Results[score=" + m_score + ", max=" + MAX + ", groups=" + m_groups.size() + ", members=" + m_members.size() + "]";
		}

		private final double m_score;
		private final Map<String, IGroupScore> m_groups;
		private final Map<String, IMemberScore> m_members;
	}

	/** An unscored member (no summary or a zero total) scores 0 with delta 0. */
	private static final class MemberScore implements IMemberScore
	{
		MemberScore(ICoverageSummary summary, double delta)
		{
			m_score = isScored(summary) ? MAX * fraction(summary) : 0;
			m_delta = delta;
			m_covered = summary == null ? 0 : summary.getCovered();
			m_total = summary == null ? 0 : summary.getTotal();
		}

		@Override
		public double getScore()
		{
			return m_score;
		}

		@Override
		public double getDelta()
		{
			return m_delta;
		}

		@Override
		public int getCoveredAssetCount()
		{
			return m_covered;
		}

		@Override
		public int getTotalAssets()
		{
			return m_total;
		}

		private final double m_score;
		private final double m_delta;
		private final int m_covered;
		private final int m_total;
	}

	private static final double MAX = 10;
}
