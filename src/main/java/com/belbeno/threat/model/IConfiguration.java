package com.belbeno.threat.model;

import java.util.Set;

/**
 * IConfiguration represents a configuration within ORM
 */
public interface IConfiguration {
	/**
	 * Gets name of the configuration
	 * @return the name of the configuration
	 */
	public String getName(); 
	
	/**
	 * Gets the weight of the configuration, generally how much the
	 * configuration contributes to the overall risk
	 * of the countermeasure to which it belongs
	 * @return a float representing the weight of the configuration
	 */
	public Float getWeight();
	
	/**
	 * Gets the guidance that contain this configuration
	 * @return a set of guidance
	 */
	public Set<IGuidance> getGuidance();
	
	/**
	 * Gets countermeasures that contain this configuration
	 * @return a set of countermeasures
	 */
	public Set<ISecurityControl> getSecurityControls();

	/**
	 * Gets the threat to which this configuration belongs
	 * @return the threat
	 */
	public IThreat getThreat();
}
