/*
 * Reads and records events. Reads return lists of all events or of one event kind, plus the latest
 * product change. Writes record either a product change with a force-reset flag or a user's change
 * to security controls with a reason.
 */
package com.belbeno.threat.service;

import com.belbeno.threat.model.ISecurityControl;

import java.util.Collection;
import java.util.List;

public interface IEventService {
    public IProductChangeEvent getLatestProductChangeEvent();

    public List<IEvent> getAllEvents();
    public List<IProductChangeEvent> getAllProductChangeEvents();
    public List<ISecurityControlChangeEvent> getAllSecurityControlChangeEvents();
    public List<ISiteChangeEvent> getAllSiteChangeEvents();

    public void addProductChange(String productVersion, String version, boolean forceReset);
    public void securityControlsStateModified(String user, String reason, Collection<? extends ISecurityControl> securityControls);
}
