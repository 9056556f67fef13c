// Stand-in for the host's asset element (not available here): one typed part of an asset (OS, USER, ...).
package com.belbeno.asset.model;

import com.belbeno.entity.model.IVersionedAttribute;

import java.util.Map;

public interface IAssetElement
{
	AssetElementTypeName getType();

	/** @return the latest value of each attribute, keyed by attribute name (e.g. "NTHASH") */
	Map<String, IVersionedAttribute> getAssetElementAttributesLatest();
}
