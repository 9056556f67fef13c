// Stand-in for the host's asset store (not available here): assets by UUID or search, and data origin
// completion events.
package com.belbeno.asset.service;

import com.belbeno.asset.event.IDataOriginListener;
import com.belbeno.asset.model.IAsset;

import java.util.Collection;
import java.util.UUID;

public interface IAssetService
{
	/** @return the asset, or null if there is none with this UUID */
	IAsset findAsset(UUID uuid) throws AssetServiceException;

	Collection<UUID> findAssetUuids(AssetSearchRequest request);

	void addDataOriginListener(IDataOriginListener listener);

	void removeDataOriginListener(IDataOriginListener listener);
}
