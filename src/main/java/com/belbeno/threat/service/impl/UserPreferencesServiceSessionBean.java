/*
 * Keeps one user's scope filters (site, owner, location, custom, criticality and asset group
 * selections) for the length of an HTTP session and moves them between memory and the preference
 * repository. getPreferences builds the in-memory value lazily, from the user's stored rows or,
 * when there are none, from the application-wide site selection. setCurrentPreferences replaces
 * that value in memory only, and saveCurrentPreferences writes it back as one row per preference
 * name. The cached field is the shared state, and resetUserPreferenceToDefault clears it so the
 * next getPreferences reloads.
 */
package com.belbeno.threat.service.impl;

import com.belbeno.threat.model.IScopeDefinition;
import com.belbeno.threat.model.PreferenceNames;
import com.belbeno.threat.model.ScopeDefinitionImpl;
import com.belbeno.threat.model.UserPreference;
import com.belbeno.threat.model.UserPreferencesImpl;
import com.belbeno.threat.repository.IUserPreferenceRepository;
import com.belbeno.threat.service.util.UserUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Session scoped holder of the current user's preferences, loaded from and saved to the preference repository.
 */
@Service
@Scope(value = "session", proxyMode = ScopedProxyMode.TARGET_CLASS)
@Transactional("threatTransactionManagerFactory")
public class UserPreferencesServiceSessionBean
{
    public UserPreferencesImpl getPreferences()
    {
        // The value is built only once per session instance; later calls return it unchanged until
        // resetUserPreferenceToDefault or setCurrentPreferences replaces it.
        if (this.m_userPreferences == null)
        {
            Collection<UserPreference> userPreference = this.m_userPreferenceRepository.findByUserName(UserUtils.getUser().getUsername());

            //If we have preferences stored in the database load them.
            ScopeDefinitionImpl.ScopeDefinitionBuilder scopeDefinitionBuilder = new ScopeDefinitionImpl.ScopeDefinitionBuilder();
            // A null and an empty result both take the fallback branch, so a user with no stored
            // rows gets the application-wide site selection.
            if ((userPreference != null) && !userPreference.isEmpty())
            {
                for (UserPreference preference : userPreference)
                {
                    String preferenceName = preference.getPreferenceName();
                    // Each stored row sets one builder field, chosen by its preference name; rows
                    // with any other name are logged and skipped.
                    switch(preferenceName)
                    {
                        case PreferenceNames.OWNER_SELECTION:
                            scopeDefinitionBuilder =  scopeDefinitionBuilder.ownerIDs(preference.getPreferenceValue());
                            break;
                        case PreferenceNames.LOCATION_SELECTION:
                            scopeDefinitionBuilder =  scopeDefinitionBuilder.locationIDs(preference.getPreferenceValue());
                            break;
                        case PreferenceNames.CUSTOM_SELECTION:
                            scopeDefinitionBuilder =  scopeDefinitionBuilder.customIDs(preference.getPreferenceValue());
                            break;
                        case PreferenceNames.CRITICALITY_SELECTION:
                            scopeDefinitionBuilder =  scopeDefinitionBuilder.criticialityIDs(preference.getPreferenceValue());
                            break;
                        case PreferenceNames.ASSET_GROUP_SELECTION:
                            scopeDefinitionBuilder =  scopeDefinitionBuilder.assetgroupIDs(preference.getPreferenceValue());
                            break;
                        case PreferenceNames.SITE_SELECTION:
                            scopeDefinitionBuilder =  scopeDefinitionBuilder.siteIDs(preference.getPreferenceValue());
                            break;
                        default:
                            ms_logger.info("Unknown preference name");
                    }
                }
            }//no preferences exist
            else
            {
                //Fall back to the application wide site selection
                scopeDefinitionBuilder.siteIDs(m_applicationPreferenceService.findSelectedSiteIds());
                // The select-all flag is taken from the application settings here; the stored-rows
                // loop above sets no such flag.
                scopeDefinitionBuilder.isSelectAllSiteIDs(m_applicationPreferenceService.IsAllSitesSelected());
            }
            this.m_userPreferences = new UserPreferencesImpl(scopeDefinitionBuilder.build());
        }

        return this.m_userPreferences;
    }
    /**
     * Clearing the cache makes the next getPreferences reload from the repository, so stored rows
     * come back whenever the user has any. saveCurrentPreferences reads the field directly, so
     * getPreferences or setCurrentPreferences must run before it is called again.
     */
    public void resetUserPreferenceToDefault()
    {
        this.m_userPreferences = null;
    }

    /**
     * Copies all seven values, including the select-all flag, into a new ScopeDefinitionImpl and
     * caches it; nothing reaches the repository until saveCurrentPreferences runs. The argument is
     * dereferenced, so it must not be null.
     */
    public void setCurrentPreferences(IScopeDefinition filters)
    {
        ms_logger.debug("Setting user {}'s preferences to new value.", UserUtils.getUser().getUsername());
        ScopeDefinitionImpl.ScopeDefinitionBuilder scopeDefinitionBuilder = new ScopeDefinitionImpl.ScopeDefinitionBuilder();

        scopeDefinitionBuilder.isSelectAllSiteIDs(filters.isSelectAllSiteIDs());
        scopeDefinitionBuilder.siteIDs(filters.getSiteIDs());
        scopeDefinitionBuilder.ownerIDs(filters.getOwnerIDs());
        scopeDefinitionBuilder.assetgroupIDs(filters.getAssetGroupIDs());
        scopeDefinitionBuilder.criticialityIDs(filters.getCriticalityIDs());
        scopeDefinitionBuilder.customIDs(filters.getCustomIDs());
        scopeDefinitionBuilder.locationIDs(filters.getLocationIDs());

        ScopeDefinitionImpl newScopeDef = scopeDefinitionBuilder.build();
        this.m_userPreferences = new UserPreferencesImpl(newScopeDef);
    }

    /**
     * Writes the cached scope definition back, one row per preference name. The field is read
     * directly, so it must already be set, and its scope definition must be a ScopeDefinitionImpl
     * for the casts below.
     */
    public void saveCurrentPreferences()
    {
        String userName = UserUtils.getUser().getUsername();
        ms_logger.debug("Saving current user's ({}) preferences.", userName);
        ArrayList<String> allPreferenceNames = new ArrayList<>();
        allPreferenceNames.add(PreferenceNames.SITE_SELECTION);
        allPreferenceNames.add(PreferenceNames.CRITICALITY_SELECTION);
        allPreferenceNames.add(PreferenceNames.CUSTOM_SELECTION);
        allPreferenceNames.add(PreferenceNames.LOCATION_SELECTION);
        allPreferenceNames.add(PreferenceNames.OWNER_SELECTION);
        allPreferenceNames.add(PreferenceNames.ASSET_GROUP_SELECTION);

        // Existing rows are fetched once and matched by name below; for example, if only the site
        // and owner rows exist, those two are updated and the other four names get new rows.
        Collection<UserPreference> userPreferences = this.m_userPreferenceRepository.findByUserName(userName);
        boolean exist = false;
        for (String preferenceName : allPreferenceNames)
        {
            //preferences exist update the preference
            if (userPreferences != null)
            {
                for (UserPreference userPreference : userPreferences)
                {
                    // The first row with a matching name is updated and the search stops, so at
                    // most one row per name is written here.
                    if (userPreference.getPreferenceName().equals(preferenceName))
                    {
                        userPreference.setPreferenceValue(((ScopeDefinitionImpl) this.m_userPreferences.getScopeDefinition()).getPreferenceByString(preferenceName));
                        this.m_userPreferenceRepository.save(userPreference);
                        exist = true;
                        break;
                    }
                }
            }
            if (!exist)
            {
                //preference doesn't exist so create it
                UserPreference preference = new UserPreference.UserPreferenceBuilder().userName(userName).preferenceValue(((ScopeDefinitionImpl) m_userPreferences.getScopeDefinition()).getPreferenceByString(preferenceName)).preferenceName(preferenceName).build();
                this.m_userPreferenceRepository.save(preference);
            }
            // The flag must be reset for each name; otherwise one match would stop rows from being
            // created for every later name.
            exist=false;
        }
    }

    public boolean siteSelectionExist()
    {
        // True when the repository returns a site-selection row for this user; it asks the
        // repository, not the cache, so an unsaved selection does not count.
        if(m_userPreferenceRepository.findByUserNameAndPreferenceName(UserUtils.getUser().getUsername(), PreferenceNames.SITE_SELECTION) != null)
            return true;
        return false;
    }
    /**
     * Our logger.
     */
    private static Logger ms_logger = LoggerFactory.getLogger(UserPreferencesServiceSessionBean.class);

    /**
     *  The current user's preferences, such as the current user's filters
     */
    private UserPreferencesImpl m_userPreferences;

    /**
     * Transfer object repositories
     */
    @Autowired
    private IUserPreferenceRepository m_userPreferenceRepository;

    /**
     * Services
     */
    @Autowired
    private ApplicationPreferenceServiceImpl m_applicationPreferenceService;
}
