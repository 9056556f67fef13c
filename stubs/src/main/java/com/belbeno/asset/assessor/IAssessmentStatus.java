// Stand-in for the host's assessment engine (not available here): a queued or running assessment.
package com.belbeno.asset.assessor;

import java.util.Date;

public interface IAssessmentStatus
{
	/** @return the data origin assessed, or null for every asset */
	String getOrigin();

	/** @return QUEUED or RUNNING */
	String getState();

	Date getQueuedTime();
}
