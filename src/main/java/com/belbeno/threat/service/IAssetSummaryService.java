/*
 * Queries asset summary data through Spring Data paging. Summaries come back as
 * Page<IAssetSummary>, restricted to a caller-supplied id collection and optionally to a free-text
 * match. The service also gives id collections for Windows assets as a whole and split into
 * desktop and server, an asset count per threat type and a risk summary per threat type.
 */
package com.belbeno.threat.service;

import com.belbeno.controls.dto.AssetRiskSummary;
import com.belbeno.threat.model.IAssetSummary;
import com.belbeno.threat.model.IThreat;

import java.util.Collection;
import java.util.UUID;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface IAssetSummaryService {

    Page<IAssetSummary> findAssetSummaries(Pageable pageable, Collection<UUID> assetIds);

    public Collection<UUID> findAllWindowsAssetIDs();
    public Collection<UUID> findAllWindowsDesktopAssetIDs();
    public Collection<UUID> findAllWindowsServerAssetIDs();

    public long getAssetCountByThreatType(IThreat.Type threatType);

    public Page<IAssetSummary> findByFreeText(String freeText, Pageable pageable, Collection<UUID> assetIds);

    AssetRiskSummary getAssetRiskSummary(IThreat.Type threatType);
}
