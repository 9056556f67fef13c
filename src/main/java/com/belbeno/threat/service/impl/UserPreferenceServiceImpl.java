/*
 * Holds the current user's filter preferences and the filter choices offered to them. Preferences
 * live in an injected session bean; changing or resetting them notifies registered listeners,
 * while saving them fires no event. The offered filters are rebuilt on each call from the site
 * service and the asset-filter service, then marked selected from the stored scope definition. The
 * same fresh set bounds what setUserPreferences accepts. Listeners are kept in a copy-on-write
 * list, so registration and delivery can overlap without locking.
 */
package com.belbeno.threat.service.impl;

import com.belbeno.controls.dto.Filter;
import com.belbeno.controls.dto.FilterSet;
import com.belbeno.nexpose.domain.FilterType;
import com.belbeno.nexpose.domain.SiteSummary;
import com.belbeno.nexpose.spi.FilterServiceException;
import com.belbeno.nexpose.spi.IAssetFilterService;
import com.belbeno.nexpose.spi.ISiteSummaryService;
import com.belbeno.threat.model.IScopeDefinition;
import com.belbeno.threat.model.UserPreferencesImpl;
import com.belbeno.threat.service.IApplicationPreferenceService;
import com.belbeno.threat.service.IUser;
import com.belbeno.threat.service.IUserPreferenceService;
import com.belbeno.threat.service.IUserPreferences;
import com.belbeno.threat.service.event.UserPreferencesChangeEvent;
import com.belbeno.threat.service.event.UserPreferencesListener;
import com.belbeno.threat.service.util.UserUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class UserPreferenceServiceImpl implements IUserPreferenceService {

    /*
     * (non-Javadoc)
     *
     * @see com.belbeno.threat.service.IUserPreferenceService#getUserPreferences()
     */
    @Override
    public UserPreferencesImpl getUserPreferences() {
        return m_sessionBean.getPreferences();
    }

    /**
     * The event carries the preferences read after the reset, so listeners see the defaults rather
     * than the old values.
     */
    public void resetToDefault() {
        m_sessionBean.resetUserPreferenceToDefault();
        fireUserPreferencesChanged(m_sessionBean.getPreferences());
    }

    public boolean siteSelectionExist() {
        return m_sessionBean.siteSelectionExist();
    }

    /**
     * Intersects the caller's set with the filters available now, changing that set in place, so a
     * selection whose site or tag no longer exists is dropped before it is stored. If the filter
     * service fails, its IllegalStateException propagates and neither the preferences nor the
     * listeners are touched.
     */
    public void setUserPreferences(FilterSet selectedFilters) {

        FilterSet nexposeFilters = getAllFiltersFromNexpose();
        selectedFilters.retainAll(nexposeFilters);
        m_sessionBean.setCurrentPreferences(selectedFilters);
        fireUserPreferencesChanged(m_sessionBean.getPreferences());
    }

    private void fireUserPreferencesChanged(final IUserPreferences userPreferences) {
        final UserPreferencesChangeEvent evt = new UserPreferencesChangeEvent(UserUtils.getUser(), userPreferences, null);
        // Iteration works on a snapshot of the copy-on-write list, so a listener that adds or
        // removes listeners during delivery does not disturb this loop.
        for (final UserPreferencesListener listener : m_listeners) {
            try {
                listener.preferenceChanged(evt);
            }
            catch (final Exception e) {
                ms_logger.error("Exception delivering user preferences event.", e);
            }
        }
    }

    /**
     * Unlike the setters and the reset, saving fires no change event.
     */
    public void saveUserPreference() {
        m_sessionBean.saveCurrentPreferences();
    }

    /**
     * Starts from every available filter and marks the stored scope's choices. Sites alone fall
     * back to the application-wide site selection when the scope holds null, and the select-all
     * flag is copied from the scope. Each type is sorted ascending by name, except criticality,
     * which is sorted ascending by ID.
     */
    public FilterSet getFilters() {
        final IScopeDefinition scopeDefinition = getUserPreferences().getScopeDefinition();
        FilterSet allFilters = getAllFiltersFromNexpose();
        allFilters.setSelectAllSiteFilter(scopeDefinition.isSelectAllSiteIDs());
        Set<Integer> selectionIds = scopeDefinition.getSiteIDs();
        if (selectionIds == null) {
            selectionIds = m_applicationPreferenceService.findSelectedSiteIds();
        }
        allFilters.setSelected(Filter.FilterType.SITE, selectionIds);
        allFilters.sortFilterAlphabetical(Filter.FilterType.SITE, FilterSet.SortOrder.ASC);

        allFilters.setSelected(Filter.FilterType.LOCATION, scopeDefinition.getLocationIDs());
        allFilters.sortFilterAlphabetical(Filter.FilterType.LOCATION, FilterSet.SortOrder.ASC);

        allFilters.setSelected(Filter.FilterType.OWNER, scopeDefinition.getOwnerIDs());
        allFilters.sortFilterAlphabetical(Filter.FilterType.OWNER, FilterSet.SortOrder.ASC);

        allFilters.setSelected(Filter.FilterType.ASSET_GROUP, scopeDefinition.getAssetGroupIDs());
        allFilters.sortFilterAlphabetical(Filter.FilterType.ASSET_GROUP, FilterSet.SortOrder.ASC);

        allFilters.setSelected(Filter.FilterType.CUSTOM, scopeDefinition.getCustomIDs());
        allFilters.sortFilterAlphabetical(Filter.FilterType.CUSTOM, FilterSet.SortOrder.ASC);

        allFilters.setSelected(Filter.FilterType.CRITICALITY, scopeDefinition.getCriticalityIDs());
        allFilters.sortFilterByID(Filter.FilterType.CRITICALITY, FilterSet.SortOrder.ASC);

        return allFilters;
    }

    /**
     * A failure of the site source is reported and leaves the site list empty; a failure of the
     * filter service is thrown, so no tag or group selection is kept against empty lists. The
     * returned set always has all six filter types, some possibly without entries.
     */
    private FilterSet getAllFiltersFromNexpose() {
        List<Filter> allSiteFilter = new ArrayList<>();
        List<Filter> allAssetGroupTagFilter = new ArrayList<>();
        List<Filter> allCustomTagFilter = new ArrayList<>();
        List<Filter> allLocationTagFilter = new ArrayList<>();
        List<Filter> allOwnerTagFilter = new ArrayList<>();
        List<Filter> allCriticalityTagFilter = new ArrayList<>();

        try {
            // Page zero with size Integer.MAX_VALUE asks for all sites in a single page, ordered
            // by name through DEFAULT_SORT.
            List<SiteSummary> siteSummaries = m_siteSummaryService.findAll(new PageRequest(0, Integer.MAX_VALUE, DEFAULT_SORT)).getContent();
            for (SiteSummary siteSummary : siteSummaries) {
                allSiteFilter.add(new Filter(siteSummary.getId(), siteSummary.getName()));
            }
        } catch (Exception e) {
            ms_logger.error("Could not get sites from nexpose: ", e);
        }

        Collection<com.belbeno.nexpose.domain.Filter> nexposeFilters = null;
        try {
            nexposeFilters = m_filterService.getFilters();
        } catch (FilterServiceException e) {
            throw new IllegalStateException("Could not get filters from nexpose", e);
        }
        Filter ourFilter;
        // A null collection counts as no filters. Each filter goes to the list for its type, and
        // filters of any other type are dropped.
        if(nexposeFilters != null) {
            for (com.belbeno.nexpose.domain.Filter filter : nexposeFilters) {
                if (filter.getType() == FilterType.ASSET_GROUP) {
                    ourFilter = new Filter(filter.getID(), filter.getName());
                    allAssetGroupTagFilter.add(ourFilter);
                    continue;
                }
                if (filter.getType() == FilterType.CUSTOM_TAG) {
                    ourFilter = new Filter(filter.getID(), filter.getName());
                    allCustomTagFilter.add(ourFilter);
                    continue;
                }
                if (filter.getType() == FilterType.LOCATION_TAG) {
                    ourFilter = new Filter(filter.getID(), filter.getName());
                    allLocationTagFilter.add(ourFilter);
                    continue;
                }
                if (filter.getType() == FilterType.OWNER_TAG) {
                    ourFilter = new Filter(filter.getID(), filter.getName());
                    allOwnerTagFilter.add(ourFilter);
                    continue;
                }
                if (filter.getType() == FilterType.CRITICALITY_TAG) {
                    ourFilter = new Filter(filter.getID(), filter.getName());
                    allCriticalityTagFilter.add(ourFilter);
                }
            }
        }

        FilterSet.FilterSetBuilder builder = new FilterSet.FilterSetBuilder();
        builder.siteFilter(allSiteFilter);
        builder.customTagFilter(allCustomTagFilter);
        builder.ownerTagFilter(allOwnerTagFilter);
        builder.locationTagFilter(allLocationTagFilter);
        builder.assetGroupTagFilter(allAssetGroupTagFilter);
        builder.criticalityTagFilter(allCriticalityTagFilter);
        return builder.build();
    }
    /*
     * (non-Javadoc)
     *
     * @see com.belbeno.threat.service.IUserPreferenceService#addUserPreferencesListener(com.belbeno.threat.service.event.UserPreferencesListener)
     */
    @Override
    public void addUserPreferencesListener(final UserPreferencesListener listener) {
        // addIfAbsent keeps one registration per listener, compared by equals, so adding the same
        // listener twice still delivers each event once.
        Objects.requireNonNull(listener, "UserPreferences event need to be not null");
        m_listeners.addIfAbsent(listener);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.belbeno.threat.service.IUserPreferenceService#removeUserPreferencesListener(com.belbeno.threat.service.event.UserPreferencesListener)
     */
    @Override
    public void removeUserPreferencesListener(final UserPreferencesListener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        m_listeners.remove(listener);
    }

    public IUser getUser()
    {
        return UserUtils.getUser();
    }    
    
    /**
     * Spring Data sort on the name property, ascending by default.
     */
    private static final Sort DEFAULT_SORT = new Sort("name");

    /**
     * All preference state lives in this bean; the service keeps no state of its own apart from
     * the listeners.
     */
    @Autowired
    private UserPreferencesServiceSessionBean m_sessionBean;

    /**
     * Supplies the site IDs used when the user's scope holds none.
     */
    @Autowired
    private IApplicationPreferenceService m_applicationPreferenceService;

    @Autowired
    private ISiteSummaryService m_siteSummaryService;

    /**
     * Source of asset-group and tag filters. Its checked FilterServiceException is rethrown as an
     * IllegalStateException while the filter set is built.
     */
    @Autowired
    private IAssetFilterService m_filterService;

    private static Logger ms_logger = LoggerFactory.getLogger(UserPreferenceServiceImpl.class);

    private static final String SITE_NAME_SORT_PROPERTY = "name";
    private CopyOnWriteArrayList<UserPreferencesListener> m_listeners = new CopyOnWriteArrayList<UserPreferencesListener>();
}
