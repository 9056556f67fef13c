/*
 * Keeps application-wide settings as named ApplicationPreference rows: the site selection,
 * serialised through ScopeDefinitionImpl, and the welcome-wizard flag, stored as "true" or
 * "false". Each read looks the preference up by name and falls back to a default when the row is
 * absent. Each update loads or creates the row, overwrites its value and saves it. Every public
 * method runs in a transaction on threatTransactionManagerFactory.
 */
package com.belbeno.threat.service.impl;

import com.belbeno.threat.model.ApplicationPreference;
import com.belbeno.threat.model.PreferenceNames;
import com.belbeno.threat.model.ScopeDefinitionImpl;
import com.belbeno.threat.repository.ApplicationPreferenceRepository;
import com.belbeno.threat.service.IApplicationPreferenceService;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * Implementation of the Preference Service interface.
 *
 */
@Service
@Transactional("threatTransactionManagerFactory")
public class ApplicationPreferenceServiceImpl implements IApplicationPreferenceService {
    // Declarations

    private static Logger ms_logger = LoggerFactory.getLogger(ApplicationPreferenceServiceImpl.class);

    // Methods
    @Override
    public Set<Integer> findSelectedSiteIds() {
        // With no stored row, the result comes from a default-constructed scope definition.
        ScopeDefinitionImpl scopeDefinition = new ScopeDefinitionImpl();
        ApplicationPreference preference = m_repository.findByName(PreferenceNames.SITE_SELECTION);
        if (preference != null) {
            // The stored string is parsed back by the builder's siteIDs from the form written in
            // updateSiteSelection.
            scopeDefinition = new ScopeDefinitionImpl.ScopeDefinitionBuilder().siteIDs(preference.getValue()).build();
        }

        return scopeDefinition.getSiteIDs();
    }

    /**
     * Same lookup and fallback as findSelectedSiteIds, but returns the select-all flag instead of
     * the IDs.
     */
    public boolean IsAllSitesSelected() {

        ScopeDefinitionImpl scopeDefinition = new ScopeDefinitionImpl();
        ApplicationPreference preference = m_repository.findByName(PreferenceNames.SITE_SELECTION);
        if (preference != null) {
            scopeDefinition = new ScopeDefinitionImpl.ScopeDefinitionBuilder().siteIDs(preference.getValue()).build();
        }

        return scopeDefinition.isSelectAllSiteIDs();
    }

    public void updateSiteSelection(Set<Integer> siteIds) {
        boolean selectAll = false;
        // An empty set means all sites: {} gives selectAll true, {3, 7} gives false, and null
        // gives false with null passed on to siteIDs.
        if (siteIds != null && siteIds.isEmpty()) {
            selectAll = true;
        }

        ApplicationPreference preference = m_repository.findByName(PreferenceNames.SITE_SELECTION);
        if (preference == null) {
            // The row is created on the first update, named by the builder.
            preference = new ApplicationPreference.ApplicationPreferenceBuilder(PreferenceNames.SITE_SELECTION).build();
        }

        ScopeDefinitionImpl scopeDefinition = new ScopeDefinitionImpl.ScopeDefinitionBuilder().siteIDs(siteIds).isSelectAllSiteIDs(selectAll).build();
        // The scope definition serialises itself under the site-selection name, which is the value
        // read back by the two getters above.
        preference.setValue(scopeDefinition.getPreferenceByString(PreferenceNames.SITE_SELECTION));

        m_repository.save(preference);
    }

    /**
     * Only presence is checked; an existing row with any value counts.
     */
    public boolean siteSelectionExist() {
        ApplicationPreference preference = m_repository.findByName(PreferenceNames.SITE_SELECTION);
        if (preference == null) {
            return false;
        }
        return true;
    }

    public boolean isShowWelcomeWizard() {
        // Defaults to true when the row is missing or its value is empty or blank. Otherwise
        // Boolean.parseBoolean applies: "TRUE" gives true, while "yes" or "1" gives false.
        boolean show = true;
        ApplicationPreference preference = m_repository.findByName(PreferenceNames.SHOW_WELCOME_WIZARD);
        if (preference != null) {
            String value = preference.getValue();
            if (StringUtils.hasText(value)) {
                show = Boolean.parseBoolean(value);
            }
        }

        return show;
    }

    public void updateShowWelcomeWizard(boolean show) {
        ApplicationPreference preference = m_repository.findByName(PreferenceNames.SHOW_WELCOME_WIZARD);
        if (preference == null) {
            preference = new ApplicationPreference.ApplicationPreferenceBuilder(PreferenceNames.SHOW_WELCOME_WIZARD).build();
        }

        // Written as "true" or "false", which isShowWelcomeWizard parses back.
        preference.setValue(String.valueOf(show));

        m_repository.save(preference);
    }

    //
    // Members
    //

    @Autowired
    private ApplicationPreferenceRepository m_repository;

}
