package com.belbeno.threat.model;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adds risk data to the asset summary. getRisk is expected to match Risk, where lower scores map
 * to higher risk. getIps lists every address.
 */
public interface Asset extends IAssetSummary {
	/**
	 * Gets the riskScore of the Asset
	 * 
	 * @return A number that represents the relative risk of the asset.
	 */
	public Double getRiskScore();
	
	/**
	 * Gets the risk level of the Asset
	 * 
	 * @return Valid values are the Insight metrics high, medium low 
	 * @see Risk 
	 */
	public String getRisk();
	
	/**
	 * Gets the countermeasure statuses by threat vector
	 * 
	 * @return Map of threat vector names to the enabled countermeasure statuses of that vector.
	 * Threat vectors will not be included if all enabled countermeasures are in the not evaluated
	 * state
	 */
	public Map<String, Set<IConfigurationFinding>> getCountermeasureStatus();
	
	/**
	 * Gets a list of strings representing the IP addresses of the asset
	 * 
	 * @return a list of strings
	 */
	public List<String> getIps();
}
