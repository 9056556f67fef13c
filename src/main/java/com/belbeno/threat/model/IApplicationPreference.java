package com.belbeno.threat.model;

/**
 * Values are kept as strings, so each reader parses them itself. setValue input must round-trip
 * through toString.
 */
public interface IApplicationPreference {
	/**
	 * Gets the name of the preference
	 * 
	 * @return string containing the name of the preference.
	 * Note, the names should be namespaced as closely as possible to
	 * the package of the plugin that owns the preference
	 */
	public String getName();
	
	/**
	 * Gets the value of the preference
	 * 
	 * @return a string containing the value of the preference. This value
	 * must be parseable into the appropriate object or primitive (through toString(),
	 * usually)
	 */
	public String getValue();
	
	/**
	 * Sets the value of the preference.
	 * @param value the value of the preference. This value
	 * must be parseable from the return value of toString()
	 */
	public void setValue(String value);
}
