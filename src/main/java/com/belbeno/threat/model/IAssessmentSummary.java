package com.belbeno.threat.model;

/**
 * Summary of a saved assessment with its coverage and risk score
 */
public interface IAssessmentSummary {
	
	/**
	 * Gets the assessment object
	 * @return the assessment object
	 */
	public IAssessment getAssessment();
	
	/**
	 * Gets the coverage data
	 * @return the coverage data
	 */
	public CoverageData getCoverage();
	
	/**
	 * Gets the risk score of the assessment
	 * @return the risk score, or null if the assessment has not been evaluated
	 */
	public Double getRiskScore();
}
