/*
 * Exposes one configuration finding for an asset: its identifiers, the configuration name, and a
 * state and reason data that the setters can change.
 */
package com.belbeno.threat.model;

import java.util.UUID;

/**
 * Represents a finding of a single configuration
 */
public interface IConfigurationFinding {
	public Long getID();
	
	public UUID getAssetID();	
	
	public String getConfigurationName();	

	public Long getFindingsID();
	
	public ConfigurationStates getState();
	
	public String getReasonData();
	
	public void setState(ConfigurationStates state);

	public void setReasonData(String reasonData); 
}
