/*
 * Declares the Querydsl-backed ConfigurationFinding queries. Most select findings of one findings
 * group, limited to assets in given scopes, and return whole findings, raw rows, asset IDs or
 * per-state counts.
 */
package com.belbeno.threat.repository;

import com.belbeno.threat.model.ConfigurationFinding;
import com.belbeno.threat.model.ConfigurationStateCount;
import com.belbeno.threat.model.ConfigurationStates;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public interface ConfigurationFindingRepositoryCustom {
    
     Long maxFindingsIDByAssetID(UUID assetID);

     public List<ConfigurationFinding> findByConfigurationNameAndGroupIDAndScopeIDsIn(String configurationName, Long groupID, List<Long> scopeIDs);
     /**
      * Each row is an Object[] of asset UUID, configuration name and state string, in that
      * position order.
      */
     public List<Object[]> findByGroupIDAndScopeIDsIn(Long groupID, List<Long> scopeIDs);
     
     public Collection<ConfigurationFinding> findByAssetIDAndGroupID(UUID assetID, Long groupID);
     
     /**
      * Returns asset IDs, not findings, for those in any of the given states.
      */
     public Collection<UUID> findByConfigurationNameAndGroupIDAndScopeIDsInAndStateIn(String configurationName, Long groupID, List<Long> scopeIDs, Collection<ConfigurationStates> states);
     public Collection<ConfigurationFinding> findByConfigurationNameInAndGroupIDAndScopeID(Collection<String> configurationNames, Long groupID, Long scopeID);
     public Collection<ConfigurationStateCount> findSummariesByGroupAndScopeIDIn(Long groupID, List<Long> scopeIDs);

    
}
