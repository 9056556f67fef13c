/*
 * Caches, for each user session, the set of asset UUIDs in scope for each threat type, stored as
 * saved ScopeImpl entities. On creation the bean registers for data-origin and user-preference
 * events. Either event deletes and invalidates every cached scope, so the next getScope call
 * rebuilds them. A scope's UUIDs are those returned by the user's selected filters, narrowed to
 * Windows desktop or Windows server assets and then to assets that have a score. All cache access
 * is guarded by m_lock, which callers can obtain through getLock, and session destruction
 * invalidates and deletes whatever is still cached.
 */
package com.belbeno.threat.service.impl;

import com.belbeno.asset.event.DataOriginEvent;
import com.belbeno.asset.event.IDataOriginListener;
import com.belbeno.asset.service.IAssetService;
import com.belbeno.nexpose.domain.Filter;
import com.belbeno.nexpose.domain.FilterType;
import com.belbeno.nexpose.spi.FilterServiceException;
import com.belbeno.nexpose.spi.IAssetFilterService;
import com.belbeno.nexpose.spi.strategy.DefaultUUIDMergeStrategy;
import com.belbeno.threat.model.IScopeDefinition;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.model.ScopeImpl;
import com.belbeno.threat.repository.AssetScoreRepository;
import com.belbeno.threat.repository.ScopeRepository;
import com.belbeno.threat.service.IScope;
import com.belbeno.threat.service.IUserPreferenceService;
import com.belbeno.threat.service.event.UserPreferencesChangeEvent;
import com.belbeno.threat.service.event.UserPreferencesListener;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Caches client scope data for the lifetime of the the current client session and caches the scope data.
 *
 */
@Service
@Scope(value = "session", proxyMode = ScopedProxyMode.TARGET_CLASS)
@Transactional(value = "threatTransactionManagerFactory", propagation=Propagation.REQUIRES_NEW, readOnly = false)
public class SessionScopeData implements IDataOriginListener, UserPreferencesListener {

  /* ctor */ public SessionScopeData() {

  }
  
  /**
   * Registration has to wait until injection is complete, because both services are autowired
   * fields that are still null in the constructor.
   */
  @PostConstruct
  public void initialize() {
    m_assetService.addDataOriginListener(this);
    m_userPreferenceService.addUserPreferencesListener(this);
  }
  
  /**
   * Unregisters first so that no event arrives while the cached scopes are being invalidated and
   * deleted.
   */
  @PreDestroy
  public void cleanup() {
    m_assetService.removeDataOriginListener(this);
    m_userPreferenceService.removeUserPreferencesListener(this);
    if (!m_cachedScopes.isEmpty()) {
      for (ScopeImpl scope : m_cachedScopes.values()) {
        m_scopeServiceImpl.scopeInvalidated(scope);
        m_scopeRepository.delete(scope);
      }
    }
  }
  
  /**
   * Gets the cached {@link IScope} for a {@link IThreat.Type}, creating one if necessary
   * @param threatType the {@link IThreat.Type} 
   * @return the cached scope
   */
  public IScope getScope(IThreat.Type threatType) {
    // When the requested type is missing or mapped to null, scopes are rebuilt, saved and
    // announced for every threat type, not only the one requested. The returned scope for the
    // requested type comes from that full rebuild.
    synchronized (m_lock) {
      if (!m_cachedScopes.containsKey(threatType) || m_cachedScopes.get(threatType) == null) {
        for (IThreat.Type threat : IThreat.Type.values()) {
          final Collection<UUID> idsInEnabledFiltersAndEnabledSites = getFilteredUUIDs(threat);
  
          final ScopeImpl cachedScope = new ScopeImpl(idsInEnabledFiltersAndEnabledSites);
          m_scopeRepository.save(cachedScope);
          m_cachedScopes.put(threat, cachedScope);
          m_scopeServiceImpl.scopeCreated(m_cachedScopes.get(threat));
        }
      }
      return m_cachedScopes.get(threatType);
    }
  }
  
  /**
   * Gets a collection of {@link UUID}s whose assets belong to the appropriate filters and sites
   * for the specified {@link IThreat.Type}
   * @param threatType the {@link IThreat.Type} to use. Cannot be null.
   * @return the {@link UUID}s
   */
  private Collection<UUID> getFilteredUUIDs(IThreat.Type threatType) {

    // The final set is the intersection of three sources. For example, filters give {a,b,c}, the
    // desktop search gives {b,c,d} and scored assets are {c,e}, so the result is {c}.
    final Collection<UUID> idsInEnabledFilters = new HashSet<UUID>();

    final Collection<Filter> filters = getFilters();

    idsInEnabledFilters.addAll(m_filterService.getFilteredUUIDResults(filters, DefaultUUIDMergeStrategy.getInstance()));

    // DESKTOP uses the Windows desktop search. Every other threat type uses the Windows server
    // search.
    if (IThreat.Type.DESKTOP.equals(threatType)) {
      idsInEnabledFilters.retainAll(m_assetService.findAssetUuids(m_searchCriteriaService.getBaseWindowsDesktopAssetSearch()));
    } else {
      idsInEnabledFilters.retainAll(m_assetService.findAssetUuids(m_searchCriteriaService.getBaseWindowsServerAssetSearch()));
    }

    // Assets that have no score entry are dropped from the scope.
    idsInEnabledFilters.retainAll(m_assetScoreRepository.findAllUUIDs());
    return idsInEnabledFilters;
  }
  
  private Collection<Filter> getFilters() {

    // The user's scope definition decides which of the available filters are selected.
    final IScopeDefinition scopeDefinition = m_userPreferenceService.getUserPreferences().getScopeDefinition();
  
    final Collection<Filter> filters = new HashSet<Filter>();

    Collection<Filter> allFilters = null;
    // If fetching filters fails, the error is logged and the method returns an empty set. The
    // scope is then built from whatever the filter service returns for no filters.
    try {
      allFilters = m_filterService.getFilters();
    } catch (FilterServiceException e) {
      ms_logger.error("Problem getting filter", e);
    }
    
    Set<Integer> filterTypeSet = new HashSet<Integer>();
    // Each filter is kept only if its ID appears in the ID set chosen for its type. For example,
    // an ASSET_GROUP filter with ID 5 is kept when getAssetGroupIDs() is {5,9}. A filter whose
    // type matches no branch is tested against the set chosen for the previous filter, or against
    // an empty set if there was none.
    if(allFilters != null) {
      for(Filter filter:allFilters){
        if(filter.getType().equals(FilterType.ASSET_GROUP)){
          filterTypeSet = scopeDefinition.getAssetGroupIDs();
        }
        else if(filter.getType().equals(FilterType.CUSTOM_TAG)){
          filterTypeSet = scopeDefinition.getCustomIDs();
        }
        else if(filter.getType().equals(FilterType.LOCATION_TAG)){
          filterTypeSet = scopeDefinition.getLocationIDs();
        }
        else if(filter.getType().equals(FilterType.OWNER_TAG)){
          filterTypeSet = scopeDefinition.getOwnerIDs();
        }
        else if(filter.getType().equals(FilterType.CRITICALITY_TAG)){
          filterTypeSet = scopeDefinition.getCriticalityIDs();
        }
        else if(filter.getType().equals(FilterType.SITE)){
          // When all sites are selected, the singleton of the filter's own ID makes the
          // containment check below pass for every SITE filter.
          filterTypeSet = scopeDefinition.isSelectAllSiteIDs() ? Collections.singleton(filter.getID()) : scopeDefinition.getSiteIDs();
        }
  
        if(filterTypeSet.contains(filter.getID())){
          filters.add(filter);
        }
      }
    }
    
    return filters;
  }

  /**
   * Completion of a data origin means asset data has changed, so all cached scopes are
   * invalidated, deleted and cleared. The next getScope call rebuilds them.
   */
  public void originCompleted(DataOriginEvent event) {
    synchronized (m_lock) {
      // The same invalidation as preferenceChanged. Both hold m_lock so that a rebuild in getScope
      // cannot interleave with the clearing.
      if (!m_cachedScopes.isEmpty()) {
        for (ScopeImpl scope : m_cachedScopes.values()) {
          m_scopeServiceImpl.scopeInvalidated(scope);
          m_scopeRepository.delete(scope);
        }
        m_cachedScopes.clear();
      }
    }
  }

  @Override
  public void preferenceChanged(UserPreferencesChangeEvent evt) {
    synchronized (m_lock) {
      if (!m_cachedScopes.isEmpty()) {
        for (ScopeImpl scope : m_cachedScopes.values()) {
          m_scopeServiceImpl.scopeInvalidated(scope);
          m_scopeRepository.delete(scope);
        }
        m_cachedScopes.clear();
      }
    }
  }
  
  /**
   * Exposes the same monitor that guards m_cachedScopes, so outside code can hold it across
   * several calls and see a consistent cache.
   */
  public Object getLock() {
    return m_lock;
  }

  private final Object                      m_lock          = new Object();
  /**
   * Holds at most one scope per threat type. Every scope stored here has also been saved through
   * m_scopeRepository and announced to m_scopeServiceImpl.
   */
  private Map<IThreat.Type, ScopeImpl>      m_cachedScopes  = new HashMap<IThreat.Type, ScopeImpl>();
  @Autowired
  private IAssetService              m_assetService;
  @Autowired
  private ScopeRepository            m_scopeRepository;
  @Autowired
  private SearchCriteriaService      m_searchCriteriaService;
  @Autowired
  private ScopeServiceImpl           m_scopeServiceImpl;
  @Autowired
  private IUserPreferenceService     m_userPreferenceService;
  @Autowired
  private IAssetFilterService        m_filterService;
  @Autowired
  private AssetScoreRepository       m_assetScoreRepository;
  private static Logger              ms_logger       = LoggerFactory.getLogger(SessionScopeData.class);

}
