// Stand-in for what the scan engine would find on an asset (not available here): the state of one
// configuration and its reason fields, as given in the asset data file.
package com.belbeno.asset.service;

import com.belbeno.threat.model.ConfigurationStates;

import java.util.HashMap;
import java.util.Map;

public final class ConfigurationStateData
{
	ConfigurationStateData(ConfigurationStates state, Map<String, Object> reason)
	{
		m_state = state;
		m_reason = reason;
	}

	public ConfigurationStates getState()
	{
		return m_state;
	}

	/** @return a new, mutable copy of the reason fields (empty if none) */
	public Map<String, Object> getReason()
	{
		return new HashMap<String, Object>(m_reason);
	}

	private final ConfigurationStates m_state;
	private final Map<String, Object> m_reason;
}
