// Stand-in for the host's asset store event (not available here): one data origin has finished loading.
package com.belbeno.asset.event;

/**
 * Fired to every {@link IDataOriginListener} when a data origin has been (re)loaded. The origin is
 * the location of the asset data file, as the store names it.
 */
public class DataOriginEvent
{
	public DataOriginEvent(String dataOrigin)
	{
		m_dataOrigin = dataOrigin;
	}

	public String getDataOrigin()
	{
		return m_dataOrigin;
	}

	private final String m_dataOrigin;
}
