/*
 * Adds a numeric grade to a coverage trend point, built either from an assessment summary's time,
 * coverage and risk score, or from those values given directly; toString appends the grade.
 */
package com.belbeno.threat.model;

import java.util.Date;

public class GradeTrendPoint extends CoverageTrendPoint {
	private double m_grade;
	
	/**
	 * Unboxes the risk score only after the null check, so a null score never throws.
	 */
	public GradeTrendPoint(IAssessmentSummary stats) {
		// A null risk score becomes Risk.unknownGrade.
		this(stats.getAssessment().getAssessmentTime(), stats.getCoverage(), stats.getRiskScore() == null ? Risk.unknownGrade : stats.getRiskScore());
	}
	
	public GradeTrendPoint(Date d, CoverageData coverage, double grade) {
		super(d, coverage);
		this.m_grade = grade;
	}
	
	public double getGrade() {
		return this.m_grade;
	}
	
	@Override
	public String toString() {
		return super.toString() + " - Grade: " + getGrade();
	}
}
