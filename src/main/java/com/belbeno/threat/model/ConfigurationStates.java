package com.belbeno.threat.model;

/**
 * Declaration order is not severity order, so ordinal() and compareTo do not rank by severity.
 * Ranked by severity: NOT_APPLICABLE, TRUE, NOT_EVALUATED, UNKNOWN, FALSE, ERROR.
 */
public enum ConfigurationStates {

	FALSE(3),
	TRUE(0),
	UNKNOWN(2),
	ERROR(4),
	NOT_EVALUATED(1),
	NOT_APPLICABLE(-1);
	
	private int severity;
	
	private ConfigurationStates(int severity) {
		this.severity = severity;
	}
	
	/**
	 * Determines whether the provided state is more severe than <code>this</code> 
	 * e.g.  ConfigurationStates.FALSE.isMoreSevere(ConfigurationStates.UNKNOWN) == false
	 * e.g.  ConfigurationStates.TRUE.isMoreSevere(ConfigurationStates.UNKNOWN) == true
	 * 
	 * @param state the state to compare against
	 * @return <code>true</code> if provided state <code>> this</code>, <code>false</code> otherwise
	 */
	public boolean isMoreSevere(ConfigurationStates state) {
		// A null argument is never more severe.
		return state != null && state.severity > this.severity;
	}
}
