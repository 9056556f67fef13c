/*
 * Manages user preferences: reading them, saving, resetting to defaults and replacing them from a
 * FilterSet. It also handles UserPreferencesListener registration and gives access to the IUser
 * and the current filters.
 */
package com.belbeno.threat.service;

import com.belbeno.controls.dto.FilterSet;
import com.belbeno.threat.service.event.UserPreferencesListener;

public interface IUserPreferenceService {

    public IUserPreferences getUserPreferences();

    public void addUserPreferencesListener(UserPreferencesListener userPreferencesListener);

    public void removeUserPreferencesListener(UserPreferencesListener userPreferencesListener);

    public void saveUserPreference();

    public boolean siteSelectionExist();

    public void resetToDefault();

    IUser getUser();

    void setUserPreferences(FilterSet filters);

    FilterSet getFilters();
}
