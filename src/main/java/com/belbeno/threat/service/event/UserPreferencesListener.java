/*
 * Callback that receives a UserPreferencesChangeEvent describing a preference change.
 */
package com.belbeno.threat.service.event;

public interface UserPreferencesListener {
    void preferenceChanged(UserPreferencesChangeEvent event);
}
