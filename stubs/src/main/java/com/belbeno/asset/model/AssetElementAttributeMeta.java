// Stand-in for the host's element attribute names (not available here).
package com.belbeno.asset.model;

public enum AssetElementAttributeMeta
{
	PRODUCT,
	CERTAINTY,
	NAME,
	USER_NAME,
	NTHASH;

	public String getName()
	{
		return name();
	}
}
