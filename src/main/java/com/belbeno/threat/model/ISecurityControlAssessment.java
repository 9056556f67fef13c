package com.belbeno.threat.model;

import java.util.Collection;

/**
 * Represents a record saved in the database, as a mapping for assets, countermeasures,
 * and results.
 */
public interface ISecurityControlAssessment extends IAssessmentSummary {
	/**
	 * Gets the configuration assessments of this assessment.
	 * @return the configuration assessments
	 */
	public Collection<IConfigurationAssessment> getConfigurationAssessments();
}
