// Stand-in for the host's asset fact queries (not available here).
package com.belbeno.asset.service;

import com.belbeno.asset.fact.IAssetFact;

import java.util.Collection;
import java.util.UUID;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Paging and sorting apply only within the given asset ids. Sort properties name fact fields
 * (name, hostname, ipAddress, os, osCertainty, owner, timeStamp); others are ignored.
 */
public interface IAssetFactService
{
	Page<IAssetFact> findAssetFacts(Pageable pageable, Collection<UUID> assetIds);

	Page<IAssetFact> findAssetFacts(Pageable pageable, Collection<UUID> assetIds, AssetSearchRequest request);
}
