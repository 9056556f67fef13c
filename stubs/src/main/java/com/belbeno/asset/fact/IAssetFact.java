// Stand-in for the host's asset fact (not available here): the flat summary fields of one asset.
package com.belbeno.asset.fact;

import java.util.Date;
import java.util.UUID;

public interface IAssetFact
{
	UUID getUuid();

	String getName();

	String getHostname();

	String getIpAddress();

	String getOs();

	/** @return the OS certainty, 0..1 */
	Double getOsCertainty();

	String getOwner();

	/** @return when the asset was last seen */
	Date getTimeStamp();
}
