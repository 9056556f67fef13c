// Stand-in for the host's asset-level attribute names (not available here).
package com.belbeno.asset.model;

public enum AssetAttributeMeta
{
	PRIMARY_IP_ADDRESS;

	public String getName()
	{
		return name();
	}
}
