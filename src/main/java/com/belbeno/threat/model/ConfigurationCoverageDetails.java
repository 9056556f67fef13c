package com.belbeno.threat.model;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ConfigurationCoverageDetails {

	private ConfigurationStates state;
	private String reason;
	
	/**
	 * Either argument may be null. The builders below treat two nulls as equal, and both null
	 * fields still hash.
	 */
	public ConfigurationCoverageDetails(ConfigurationStates state, String reasonData) {
		this.state = state;
		this.reason = reasonData;
	}
	
	/**
	 * The current state associated with this configuration
	 * @return the configuration state
	 */
	public ConfigurationStates getState() {
		return state;
	}
	
	/**
	 * Contains any data about evaluation results or reasons for that state. This could be
	 * registry or configuration information.
	 */
	public String getReason() {
		return reason;
	}
	
	@Override
	public boolean equals(Object o) {
		
		// Subclass instances can compare equal. equals and hashCode use the same two fields, so
		// they stay consistent.
		if ((o == null) ||  !(o instanceof ConfigurationCoverageDetails)) {
			return false;
		}
		return  new EqualsBuilder()
		.append(state, ((ConfigurationCoverageDetails) o).getState())
		.append(reason, ((ConfigurationCoverageDetails) o).getReason())
		.isEquals();
	}
	
	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(state).append(reason).hashCode();
	}
}
