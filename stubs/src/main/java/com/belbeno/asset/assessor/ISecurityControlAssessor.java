// Stand-in for the host's assessment engine (not available here): the entry point of an assessment.
package com.belbeno.asset.assessor;

public interface ISecurityControlAssessor
{
	/** Queues an assessment of every Windows asset and returns at once. */
	void assessAssets();

	/** Queues an assessment of the Windows assets of one data origin and returns at once. */
	void assessAssets(String origin);
}
