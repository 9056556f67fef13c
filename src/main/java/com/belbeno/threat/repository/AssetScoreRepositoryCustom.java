/*
 * Declares custom AssetScore queries implemented with Querydsl: listing all asset UUIDs, finding
 * scores by scope, and counting a scope's scores below a risk threshold.
 */
package com.belbeno.threat.repository;

import com.belbeno.threat.model.AssetScore;

import java.util.Collection;
import java.util.UUID;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface AssetScoreRepositoryCustom {

    public Collection<UUID> findAllUUIDs();

    public Collection<AssetScore> findByScopeIDIn(Collection<Long> scopeIDs);
    public Page<AssetScore> findByScopeIDIn(Collection<Long> scopeIDs, Pageable page);

    long findCountByScopeIDAndRiskScoreLessThan(Long scopeID, Double riskScore);
    /**
     * Differs from the strict variant only by also counting scores equal to riskScore.
     */
    long findCountByScopeIDAndRiskScoreLessThanOrEqualTo(Long scopeID, Double riskScore);

}
