// Stand-in for the host's asset entity (not available here): a versioned asset made of typed elements.
package com.belbeno.asset.model;

import com.belbeno.entity.model.IVersion;

import java.util.Collection;
import java.util.UUID;

public interface IAsset
{
	UUID getUuid();

	IVersion getVersion();

	Collection<IAssetElement> getElements();
}
