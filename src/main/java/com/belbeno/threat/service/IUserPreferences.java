/*
 * Preferences object whose only accessor returns an IScopeDefinition.
 */
package com.belbeno.threat.service;

import com.belbeno.threat.model.IScopeDefinition;

public interface IUserPreferences {
    public IScopeDefinition getScopeDefinition();
}
