package com.belbeno.threat.service.event;

import com.belbeno.threat.service.IScope;

/**
 * Implement this interface to get notified when user scopes are created/invalidated
 *
 */
public interface IScopeLifecycleListener {

    /**
     * Called when a user scope is created.
     *
     * @param scope The scope object that was created.
     */
    public void scopeCreated(IScope scope);

    /**
     * Called when a user scope is invalidated
     *
     * @param scope The scope object that was invalidated.
     */
    public void scopeInvalidated(IScope scope);
}
