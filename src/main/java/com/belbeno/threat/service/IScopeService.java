/*
 * Returns the IScope for a threat type, lists all scope ids, and registers or removes
 * IScopeLifecycleListener instances.
 */
package com.belbeno.threat.service;

import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.service.event.IScopeLifecycleListener;

import java.util.List;

public interface IScopeService {
    IScope getScope(IThreat.Type threatType);
    void addScopeLifecycleListener(IScopeLifecycleListener listener);
    void removeScopeLifecycleListener(IScopeLifecycleListener listener);

    List<Long> getAllScopeIDs();
}
