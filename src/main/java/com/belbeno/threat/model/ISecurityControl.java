package com.belbeno.threat.model;

import java.util.Set;

/**
 * ISecurityControl represents a security control within ORM
 */
public interface ISecurityControl {
	/**
	 * Gets name of the security control
	 * @return the name of the security control
	 */
	public String getName(); 
	
	/**
	 * Gets the weight of the security control
	 * @return a float representing the weight of the security control
	 */
	public Float getWeight();
	
	/**
	 * Gets the threat this security control is associated with
	 * @return the threat object
	 */
	public IThreat getThreat();
	
	/**
	 * Gets the threat vectors this security control is associated with
	 * @return the threat vectors
	 */
	public Set<IThreatVector> getThreatVectors();
	
	/**
	 * Gets the configurations this security control is associated with
	 * @return the set of configurations
	 */
	public Set<IConfiguration> getConfigurations();

	/**
	 * Indicates whether this security control has been enabled
	 * @return <code>true</code> if this security control has been enabled, <code>false</code> otherwise
	 */
	public boolean isEnabled();
	
	/**
	 * Enabling or disabling a control affects which controls IThreat and IThreatVector report as
	 * enabled.
	 */
	public void setEnabled(boolean enabled);
	
	/**
	 * Controls are held in sets throughout the model. Implementations need value equality with a
	 * matching hashCode.
	 */
	@Override
	public boolean equals(Object o);
}
