/*
 * Implements the custom AssetScore queries by joining scores to scope entries on asset UUID, with
 * the scope id filter applied to the entry's scope. Because this is a join, a score whose asset
 * has several matching scope entries is returned or counted once per entry.
 */
package com.belbeno.threat.repository;

import com.belbeno.threat.model.AssetScore;
import com.belbeno.threat.model.QAssetScore;
import com.belbeno.threat.model.QScopeEntry;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.support.QueryDslRepositorySupport;

public class AssetScoreRepositoryImpl extends QueryDslRepositorySupport implements AssetScoreRepositoryCustom {
    
    public AssetScoreRepositoryImpl() {
        super(AssetScore.class);
    }
    
    /**
     * Binds the inherited Querydsl support to the threatEntityManagerFactory persistence unit.
     */
    @PersistenceContext(unitName="threatEntityManagerFactory")
    @Override
    public void setEntityManager(EntityManager em) {
        super.setEntityManager(em);
    }
    
    @Override
    public Collection<UUID> findAllUUIDs(){
        QAssetScore qAssetScore = QAssetScore.assetScore;
        // One UUID per score row, duplicates kept, in no set order.
        return from(qAssetScore).list(qAssetScore.assetUuid);
    }
    
    @Override
    public Collection<AssetScore> findByScopeIDIn(Collection<Long> scopeIDs){
        QAssetScore qAssetScore = QAssetScore.assetScore;
        QScopeEntry qScopeEntry = QScopeEntry.scopeEntry;
        return from(qAssetScore, qScopeEntry).where(qScopeEntry.scope.scopeID.in(scopeIDs).and(qAssetScore.assetUuid.eq(qScopeEntry.assetID))).list(qAssetScore);
    }
    
    @Override
    public Page<AssetScore> findByScopeIDIn(Collection<Long> scopeIDs, Pageable page){
        QAssetScore qAssetScore = QAssetScore.assetScore;
        QScopeEntry qScopeEntry = QScopeEntry.scopeEntry;
        
        // applyPagination adds the Pageable's offset, size and sort to the joined query before it
        // runs.
        List<AssetScore> result = getQuerydsl().applyPagination(page, 
                from(qAssetScore, qScopeEntry)
                        .where(qScopeEntry.scope.scopeID.in(scopeIDs)
                        .and(qAssetScore.assetUuid.eq(qScopeEntry.assetID)))).list(qAssetScore);
        
        // The page total counts the joined score rows, as the content does.
        return new PageImpl<AssetScore>(result, page, from(qAssetScore, qScopeEntry).where(qScopeEntry.scope.scopeID.in(scopeIDs)
                .and(qAssetScore.assetUuid.eq(qScopeEntry.assetID))).count());
    }
    
    @Override
    public long findCountByScopeIDAndRiskScoreLessThan(Long scopeID, Double riskScore){
        QAssetScore qAssetScore = QAssetScore.assetScore;
        QScopeEntry qScopeEntry = QScopeEntry.scopeEntry;
        
        // Strict comparison: with riskScore 5.0, a score of 4.9 counts and 5.0 does not. Rows with
        // a null score fail the comparison and are never counted.
        return from(qAssetScore, qScopeEntry).where(qScopeEntry.scope.scopeID.eq(scopeID).and(qAssetScore.assetUuid.eq(qScopeEntry.assetID)).and(qAssetScore.riskScore.lt(riskScore))).count();
    }
    
    @Override
    public long findCountByScopeIDAndRiskScoreLessThanOrEqualTo(Long scopeID, Double riskScore) {
        QAssetScore qAssetScore = QAssetScore.assetScore;
        QScopeEntry qScopeEntry = QScopeEntry.scopeEntry;
        
        // The lt-or-eq pair makes the bound inclusive, so the 5.0 score from the strict example
        // counts here too.
        return from(qAssetScore, qScopeEntry).where(qScopeEntry.scope.scopeID.eq(scopeID).and(qAssetScore.assetUuid.eq(qScopeEntry.assetID)).and(qAssetScore.riskScore.lt(riskScore).or(qAssetScore.riskScore.eq(riskScore)))).count();
    }
    
}
