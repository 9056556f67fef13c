/*
 * Carries a preference change to UserPreferencesListener: the user, a preferences object and a
 * reason string. The constructor stores all three in final fields without checks, and the getters
 * return them unchanged.
 */
package com.belbeno.threat.service.event;

import com.belbeno.threat.service.IUser;
import com.belbeno.threat.service.IUserPreferences;

public class UserPreferencesChangeEvent {
    public UserPreferencesChangeEvent(IUser user, IUserPreferences userPreferences, String reason) {
        m_userPreferences = userPreferences;
        this.reason = reason;
        this.user = user;
    }

    public IUserPreferences getUserPreferences() {
        return m_userPreferences;
    }

    public String getReason() {
        return reason;
    }

    public IUser getUser() {
        return user;
    }

    private final String reason;
    private final IUser user;
    private final IUserPreferences m_userPreferences;
}
