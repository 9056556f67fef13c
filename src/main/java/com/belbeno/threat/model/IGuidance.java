package com.belbeno.threat.model;

import java.util.Set;

public interface IGuidance {
	/**
	 * Gets the name of the guidance, which is associated with an external source meant
	 * to educate users or provide best practices for the guidance setting.
	 * @return the name of the guidance
	 */
	public String getName();
	
	/**
	 * The configurations associated with the guidance
	 * @return the set of configurations
	 */
	public Set<IConfiguration> getConfigurations();
	
	/**
	 * Gets the dependent guidances
	 * @return the set of guidance
	 */
	public Set<IGuidance> getDependencies();
}
