package com.belbeno.threat.model;

import com.belbeno.threat.service.IUserPreferences;

/**
 * Basic model instance of a user preference object. The model object {@link com.belbeno.threat.model.UserPreference} contains only name and value
 * for saving/retrieving preferences, so this model instance provides the preferences in an object structure.
 *
 */
public class UserPreferencesImpl implements IUserPreferences
{
    /* (non-Javadoc)
     * @see com.belbeno.threat.service.IUserPreferences#getScopeDefinition()
     */
    @Override
    public IScopeDefinition getScopeDefinition()
    {
        return m_scopeDefinition;
    }

    /**
     * Creates new instance.
     * 
     * @param scopeDefinition The scope definition; if null, a default one is kept.
     */
    public UserPreferencesImpl(final IScopeDefinition scopeDefinition)
    {
        // Field initializers run before this body, so a null argument keeps the default
        // ScopeDefinitionImpl and getScopeDefinition never returns null.
        if (scopeDefinition != null)
        {
            m_scopeDefinition = scopeDefinition;
        }
    }

    private IScopeDefinition m_scopeDefinition = new ScopeDefinitionImpl();
}
