package com.belbeno.threat.model;

/**
 * Represents a record saved in the database, as a mapping for assets, configurations,
 * and results.
 */
public interface IConfigurationAssessment extends IAssessmentSummary
{
	
}
