/*
 * Implements the custom ConfigurationFinding queries with Querydsl. A finding belongs to a group
 * when a FindingsGroup row shares both its findingsID and assetID and carries the requested
 * groupID. Scope filters then require a ScopeEntry for that asset in the requested scopes. These
 * are joins, not existence checks, so an asset listed in several of the given scopes yields its
 * findings once per matching scope entry.
 */
package com.belbeno.threat.repository;

import com.mysema.query.Tuple;
import com.mysema.query.types.ConstructorExpression;
import com.belbeno.threat.model.ConfigurationFinding;
import com.belbeno.threat.model.ConfigurationStateCount;
import com.belbeno.threat.model.ConfigurationStates;
import com.belbeno.threat.model.QConfigurationFinding;
import com.belbeno.threat.model.QFindingsGroup;
import com.belbeno.threat.model.QScopeEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.data.jpa.repository.support.QueryDslRepositorySupport;
import org.springframework.stereotype.Repository;

@Repository
public class ConfigurationFindingRepositoryImpl extends QueryDslRepositorySupport implements ConfigurationFindingRepositoryCustom  {

    public ConfigurationFindingRepositoryImpl() {
        super(ConfigurationFinding.class);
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
    public Long maxFindingsIDByAssetID(UUID assetID) {
        QConfigurationFinding qConfigurationFinding = QConfigurationFinding.configurationFinding;
        // Highest findingsID recorded for the asset. A max over no rows gives null, so an asset
        // without findings returns null rather than zero.
        return from(qConfigurationFinding).where(qConfigurationFinding.assetID.eq(assetID)).uniqueResult(qConfigurationFinding.findingsID.max());
    }
    
    
    @Override
    public List<ConfigurationFinding> findByConfigurationNameAndGroupIDAndScopeIDsIn(String configurationName, Long groupID, List<Long> scopeIDs) {
        QConfigurationFinding cFinding = QConfigurationFinding.configurationFinding;
        QFindingsGroup findingsGroup = QFindingsGroup.findingsGroup;
        QScopeEntry scopeEntry = QScopeEntry.scopeEntry;

        // The group must match the finding on findingsID and assetID together, and the
        // configuration name must match exactly.
        return from(cFinding, findingsGroup, scopeEntry)
                .where(
                        cFinding.findingsID.eq(findingsGroup.findingsID)
                        .and(cFinding.assetID.eq(findingsGroup.assetID)
                                .and(findingsGroup.groupID.eq(groupID)))
                        .and(findingsGroup.assetID.eq(scopeEntry.assetID)
                                .and(scopeEntry.scope.scopeID.in(scopeIDs)))
                        .and(cFinding.configurationName.eq(configurationName))
                ).list(cFinding);
    }
    
    @Override
    public List<Object[]> findByGroupIDAndScopeIDsIn(Long groupID, List<Long> scopeIDs) {
        QConfigurationFinding cFinding = QConfigurationFinding.configurationFinding;
        QFindingsGroup findingsGroup = QFindingsGroup.findingsGroup;
        QScopeEntry scopeEntry = QScopeEntry.scopeEntry;

        // Same join as the name-specific query but without the name filter, projecting only three
        // columns.
        List<Tuple> results =  from(cFinding, findingsGroup, scopeEntry)
                .where(
                        cFinding.findingsID.eq(findingsGroup.findingsID)
                        .and(cFinding.assetID.eq(findingsGroup.assetID)
                                .and(findingsGroup.groupID.eq(groupID)))
                        .and(findingsGroup.assetID.eq(scopeEntry.assetID)
                                .and(scopeEntry.scope.scopeID.in(scopeIDs)))
                ).list(cFinding.assetID, cFinding.configurationName, cFinding.stateValue);

        List<Object[]> returnList = new ArrayList<Object[]>();
        // Copies each Tuple into an Object[] of asset UUID, configuration name and state string,
        // in that order. The Class arguments to get are the types those columns must hold.
        for(Tuple result : results){
            UUID uuid = result.get(0, UUID.class);
            String name = result.get(1, String.class);
            String state = result.get(2, String.class);
            returnList.add(new Object[]{uuid, name, state});
        }
        return returnList;
    }
    
    @Override    
    public Collection<ConfigurationFinding> findByAssetIDAndGroupID(UUID assetID, Long groupID) {
        QConfigurationFinding cFinding = QConfigurationFinding.configurationFinding;
        QFindingsGroup findingsGroup = QFindingsGroup.findingsGroup;
        
       // No scope join here: the asset filter sits on the group, which the join already ties to
       // the finding's asset.
       return from(cFinding, findingsGroup)
                .where(cFinding.findingsID.eq(findingsGroup.findingsID)
                    .and(cFinding.assetID.eq(findingsGroup.assetID)
                    .and(findingsGroup.groupID.eq(groupID)))
                    .and(findingsGroup.assetID.eq(assetID))
                ).list(cFinding);
    }
    
    @Override
    public Collection<UUID> findByConfigurationNameAndGroupIDAndScopeIDsInAndStateIn(String configurationName, Long groupID, List<Long> scopeIDs, Collection<ConfigurationStates> states) {
        // Enum constants become their names for comparison with the stored stateValue text, so
        // only states stored exactly as a constant name match.
        Collection<String> stateStrings = new ArrayList<String>();
        for(ConfigurationStates state : states){
            stateStrings.add(state.name());
        }

        QConfigurationFinding cFinding = QConfigurationFinding.configurationFinding;
        QFindingsGroup findingsGroup = QFindingsGroup.findingsGroup;
        QScopeEntry scopeEntry = QScopeEntry.scopeEntry;

        // Here the scope join goes through the finding's asset, which equals the group's asset
        // because the two are equated. Only asset IDs come back, repeated once per matching row.
        return from(cFinding, findingsGroup, scopeEntry)
                .where(
                        cFinding.findingsID.eq(findingsGroup.findingsID)
                        .and(cFinding.assetID.eq(findingsGroup.assetID)
                                .and(cFinding.assetID.eq(scopeEntry.assetID))
                                .and(scopeEntry.scope.scopeID.in(scopeIDs))
                                .and(findingsGroup.groupID.eq(groupID)))
                        .and(cFinding.configurationName.eq(configurationName))
                        .and(cFinding.stateValue.in(stateStrings))
                ).list(cFinding.assetID);
    }
    
    @Override
    public Collection<ConfigurationFinding> findByConfigurationNameInAndGroupIDAndScopeID(Collection<String> configurationNames, Long groupID, Long scopeID) {
        QConfigurationFinding cFinding = QConfigurationFinding.configurationFinding;
        QFindingsGroup findingsGroup = QFindingsGroup.findingsGroup;
        QScopeEntry scopeEntry = QScopeEntry.scopeEntry;

        // Single-scope variant that takes a collection of configuration names instead of one.
        return from(cFinding, findingsGroup, scopeEntry)
                .where(
                        cFinding.findingsID.eq(findingsGroup.findingsID)
                        .and(cFinding.assetID.eq(findingsGroup.assetID)
                        .and(findingsGroup.groupID.eq(groupID)))
                        .and(findingsGroup.assetID.eq(scopeEntry.assetID))
                        .and(scopeEntry.scope.scopeID.eq(scopeID))
                        .and(cFinding.configurationName.in(configurationNames))
                ).list(cFinding);
    }
    
    
    public Collection<ConfigurationStateCount> findSummariesByGroupAndScopeIDIn(Long groupID, List<Long> scopeIDs) {
	
        QConfigurationFinding cFinding = QConfigurationFinding.configurationFinding;
        QFindingsGroup findingsGroup = QFindingsGroup.findingsGroup;
        QScopeEntry scopeEntry = QScopeEntry.scopeEntry;

        // Groups matching findings by name and state and counts finding ids per pair: three
        // findings named N in state A and one in state B give the rows (N, A, 3) and (N, B, 1).
        // ConstructorExpression builds each ConfigurationStateCount from name, state and count in
        // that argument order, so that class needs a matching constructor. Rows are ordered by
        // name only, so the order of states within a name is not fixed.
        return from(cFinding, findingsGroup, scopeEntry)
                .where(
                        cFinding.findingsID.eq(findingsGroup.findingsID)
                        .and(cFinding.assetID.eq(findingsGroup.assetID)
                        .and(findingsGroup.groupID.eq(groupID)))
                        .and(findingsGroup.assetID.eq(scopeEntry.assetID))
                        .and(scopeEntry.scope.scopeID.in(scopeIDs))
                )
   		
                .groupBy(cFinding.configurationName, cFinding.stateValue)
		.orderBy(cFinding.configurationName.asc())
		    .list( ConstructorExpression.create( 
                            ConfigurationStateCount.class,
                            cFinding.configurationName,
                            cFinding.stateValue,
                            cFinding.id.count()));
	}

    
}
