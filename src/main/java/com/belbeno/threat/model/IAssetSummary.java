package com.belbeno.threat.model;

import java.util.Date;
import java.util.UUID;

/**
 * getOsCertainty is boxed and documented as ranging from 0 to 1 inclusive.
 */
public interface IAssetSummary {

	public String getOs();
	
	public String getName(); 
	
	public String getIpAddress();

	public String getHostname();
	
	public UUID getUuid();
	
	public String getOwner();

	/**
	 * Gets the certainty for the OS. 
	 * @return A number ranging from 0 to 1 (inclusive bounds) that represents the certainty of the OS.
	 */
	public Double getOsCertainty();
	
	public Date getTimeStamp();
}
