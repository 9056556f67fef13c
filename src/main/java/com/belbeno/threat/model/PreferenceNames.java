/*
 * Fixed preference name keys, each namespaced under the model package. There is one selection key
 * for each filter kind that IScopeDefinition exposes, plus one welcome wizard flag.
 */
package com.belbeno.threat.model;

public final class PreferenceNames {
	public static final String SITE_SELECTION = "com.belbeno.threat.model.preferences.site_selection";
	public static final String ASSET_GROUP_SELECTION = "com.belbeno.threat.model.preferences.asset_group_selection";
	public static final String CRITICALITY_SELECTION = "com.belbeno.threat.model.preferences.criticality_selection";
	public static final String OWNER_SELECTION = "com.belbeno.threat.model.preferences.owner_selection";
	public static final String LOCATION_SELECTION = "com.belbeno.threat.model.preferences.location_selection";
	public static final String CUSTOM_SELECTION = "com.belbeno.threat.model.preferences.custom_selection";
	
	public static final String SHOW_WELCOME_WIZARD = "com.belbeno.threat.model.preferences.show_welcome_wizard";
	
	/**
	 * Being private, it prevents instances; the class only carries constants.
	 */
	private PreferenceNames()
	{
		//hide the constructor
	}
}
