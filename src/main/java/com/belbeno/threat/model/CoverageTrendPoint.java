/*
 * Pairs a non-null date with non-null coverage data as one point on a coverage trend. It can be
 * built directly or from an assessment summary.
 */
package com.belbeno.threat.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class CoverageTrendPoint {
	private final Date m_date;
	private final CoverageData m_coverage;
	
	/**
	 * Takes the date from the summary's assessment time and the coverage from the summary; the
	 * other constructor rejects a null from either.
	 */
	public CoverageTrendPoint(IAssessmentSummary stats) {
		this(stats.getAssessment().getAssessmentTime(), stats.getCoverage());
	}
	
	public CoverageTrendPoint(Date d, CoverageData coverage) {
		Objects.requireNonNull(d);
		Objects.requireNonNull(coverage);
		
		this.m_date = d;
		this.m_coverage = coverage;
	}
	
	public Date getDate() {
		return this.m_date;
	}
	
	public CoverageData getCoverage() {
		return this.m_coverage;
	}
	
	@Override
	public String toString() {
		// Prints the formatted date, a hyphen, then CoverageData's own text.
		return ms_df.format(getDate()) + "-" + getCoverage();
	}
	
	/**
	 * Static format shared by every instance, giving the date and time with a " | " between them.
	 */
	static DateFormat ms_df = new SimpleDateFormat("yyyy-MM-dd | HH:mm:ss");
}
