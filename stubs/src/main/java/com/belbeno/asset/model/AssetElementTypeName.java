// Stand-in for the host's element type names (not available here).
package com.belbeno.asset.model;

public enum AssetElementTypeName
{
	OS,
	NAME,
	OWNER,
	USER;

	public String getName()
	{
		return name();
	}
}
