/*
 * Pages through assets using a Spring Data Pageable, filtered by all assets, a given id
 * collection, a threat type, a security control or a configuration name. Every method declares
 * AssetServiceException. Free-text searches return IAssetSummary pages rather than Asset pages.
 */
package com.belbeno.threat.service;

import com.belbeno.asset.service.AssetServiceException;
import com.belbeno.threat.model.Asset;
import com.belbeno.threat.model.IAssetSummary;
import com.belbeno.threat.model.IThreat;

import java.util.Collection;
import java.util.UUID;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Service for finding assets by threat-related criteria.
 */
public interface IAssetThreatService {
    Page<? extends Asset> findAll(Pageable pageable) throws AssetServiceException;

    /**
     * Same paging as the unfiltered overload, but only over the supplied asset ids.
     */
    Page<? extends Asset> findAll(Collection<UUID> assetIds, Pageable pageable) throws AssetServiceException;

    /**
     * Combines two filters: the threat type and the caller's id collection.
     */
    Page<? extends Asset> findByThreat(IThreat.Type threatType, Collection<UUID> assetIds, Pageable pageable) throws AssetServiceException;

    Page<? extends Asset> findByThreat(IThreat.Type threatType, Pageable pageable) throws AssetServiceException;


    /**
     * @deprecated method should be aligned with IThreat.Type or IThreat rather than a threat vector
     */
    @Deprecated
    public Page<? extends Asset> findByThreatAndThreatVector(IThreat.Type threatType, String threatVectorName, Pageable pageable) throws AssetServiceException;

    /**
     * The control is matched by name within the given threat type.
     */
    Page<? extends Asset> findBySecurityControl(IThreat.Type threatType, String securityControlName, Pageable pageable) throws AssetServiceException;

    /**
     * The configuration is matched by name within the given threat type.
     */
    Page<? extends Asset> findBySecurityControlConfiguration(IThreat.Type threatType, String configurationName, Pageable pageable) throws AssetServiceException;

    /**
     * Returns summary pages, not Asset pages; the next overload drops the threat-type filter.
     */
    Page<? extends IAssetSummary> findByFreeText(IThreat.Type threatType, String freeText, Pageable pageable) throws AssetServiceException;

    Page<? extends IAssetSummary> findByFreeText(String freeText, Pageable pageable) throws AssetServiceException;

}
