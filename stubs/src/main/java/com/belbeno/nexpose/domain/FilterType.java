// Stand-in for the scanner console's filter kinds (not available here).
package com.belbeno.nexpose.domain;

public enum FilterType
{
	SITE,
	ASSET_GROUP,
	CUSTOM_TAG,
	LOCATION_TAG,
	OWNER_TAG,
	CRITICALITY_TAG
}
