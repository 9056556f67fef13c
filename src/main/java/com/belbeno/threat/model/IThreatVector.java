package com.belbeno.threat.model;

import java.util.Set;

/**
 * IThreatVector represents a threat vector within ORM
 */
public interface IThreatVector {
	/**
	 * Gets name of the threat vector
	 * @return the name of the threat vector
	 */
	public String getName(); 
	
	/**
	 * Gets the threats this threat vector is associated with
	 * @return the threats
	 */
	public Set<IThreat> getThreats();
	
	/**
	 * Gets the security controls this threat vector is associated with
	 * @return the security controls
	 */
	public Set<ISecurityControl> getSecurityControls();
	
	/**
	 * Gets a set of enabled security controls
	 * @return set of security controls
	 */
	public Set<ISecurityControl> getEnabledSecurityControls();	
}
