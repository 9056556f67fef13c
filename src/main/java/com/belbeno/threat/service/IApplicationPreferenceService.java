/*
 * Reads and updates application-wide settings: the selected set of site ids and the welcome-wizard
 * flag.
 */
package com.belbeno.threat.service;

import java.util.Set;

public interface IApplicationPreferenceService {
    public Set<Integer> findSelectedSiteIds();
    public void updateSiteSelection(Set<Integer> siteIds);
    public boolean isShowWelcomeWizard();
    public void updateShowWelcomeWizard(boolean showWelcomeWizard);
    public boolean siteSelectionExist();
    public boolean IsAllSitesSelected();
}
