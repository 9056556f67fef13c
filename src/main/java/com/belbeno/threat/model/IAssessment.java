package com.belbeno.threat.model;

import java.util.Date;

/**
 * IAssessment represents the saved state of an assessment on an asset
 */
public interface IAssessment {
	/**
	 * Gets the id of the assessment
	 * @return identifier
	 */
	public Long getID();
	
	/**
	 * Gets the time
	 * @return time the assessment was performed
	 */
	public Date getAssessmentTime();
	
	/**
	 * Gets the snapshot group to which this assessment belongs
	 * @return the group id of the assessment
	 */
	public Long getGroupID();
	
	/**
	 * Sets the snapshot group ID
	 * @param groupID the group id of the assessment
	 */
	public void setGroupID(Long groupID);

	/**
	 * Indicates whether this assessment is actively assessing an asset.
	 * @return <code>true</code> if it is assessing
	 */
	public boolean isAssessing();	
}
