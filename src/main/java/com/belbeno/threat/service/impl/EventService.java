/*
 * Builds product, security control and site selection events, each stamped with DateUtils.now()
 * and a user name, and saves them through the injected EventRepository; the read methods return
 * stored events as lists of their interface types. Product changes arrive by direct call and
 * control changes through securityControlsStateModified. Site changes arrive through the
 * preference listener that init adds and cleanup removes. User names for control and site events
 * come from the Spring Security context current at the call, through getUser.
 */
package com.belbeno.threat.service.impl;

import com.belbeno.threat.model.Event;
import com.belbeno.threat.model.ISecurityControl;
import com.belbeno.threat.model.ProductChangeEvent;
import com.belbeno.threat.model.IScopeDefinition;
import com.belbeno.threat.model.SecurityControlChangeEvent;
import com.belbeno.threat.model.SiteChangeEvent;
import com.belbeno.threat.repository.EventRepository;
import com.belbeno.threat.service.IEvent;
import com.belbeno.threat.service.IEventService;
import com.belbeno.threat.service.IProductChangeEvent;
import com.belbeno.threat.service.ISecurityControlChangeEvent;
import com.belbeno.threat.service.ISiteChangeEvent;
import com.belbeno.threat.service.IUserPreferenceService;
import com.belbeno.threat.service.event.UserPreferencesChangeEvent;
import com.belbeno.threat.service.event.UserPreferencesListener;
import com.belbeno.threat.service.util.ISecurityControlChangeEventItem;
import com.belbeno.util.time.DateUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

/**
 * Records product, security control and site selection changes in the event repository, and
 * listens for user preference changes.
 */
@Service
public class EventService implements IEventService, UserPreferencesListener {

    /**
     * Without this registration, site selection changes are never recorded.
     */
    @PostConstruct
    @SuppressWarnings("unused")
    private void init() {
        this.m_prefService.addUserPreferencesListener(this);
    }

    @PreDestroy
    @SuppressWarnings("unused")
    private void cleanup() {
        this.m_prefService.removeUserPreferencesListener(this);
    }

    /**
     * Each call goes straight to the repository query; nothing is cached here.
     */
    public IProductChangeEvent getLatestProductChangeEvent() {
        return this.m_repository.getLastProductChangeEvent();
    }

    /**
     * Product changes are attributed to SYSTEM, not to the authenticated user.
     */
    public void addProductChange(final String version, final String notes, final boolean impactsGrade) {
        this.m_repository.save(new ProductChangeEvent(DateUtils.now(), SYSTEM_USER, version, notes, impactsGrade));
    }

    @Override
    public void securityControlsStateModified(final String reason, final String user, final Collection<? extends ISecurityControl> affected) {
        // One event groups every affected control under a single timestamp. The recorded user is
        // the one getUser finds in the security context at call time.
        final SecurityControlChangeEvent scce = new SecurityControlChangeEvent(DateUtils.now(), getUser(), reason);

        for (final ISecurityControl control : affected) {
            // The action comes from each control's isEnabled value when this runs. A control that
            // is listed as affected but was not toggled is still recorded with its current state.
            // An empty collection saves an event that has no items.
            scce.addSecurityControlChange(control, control.isEnabled() ? ISecurityControlChangeEventItem.Action.ENABLED : ISecurityControlChangeEventItem.Action.DISABLED);
        }

        // Saved once, after every item has been added, so the event is stored together with all of
        // its control changes.
        this.m_repository.save(scce);
    }

    @Override
    public void preferenceChanged(final UserPreferencesChangeEvent evt) {
        // Records the selected site ids comma separated, or null when all sites are selected, as
        // the event's readers parse them.
        final IScopeDefinition scope = evt.getUserPreferences().getScopeDefinition();
        // For example, site IDs 3 and 7 become "3,7". When select-all is set, the site list is
        // ignored and null is stored. The last constructor argument is always null here.
        final SiteChangeEvent sce = new SiteChangeEvent(DateUtils.now(), getUser(), scope.isSelectAllSiteIDs() ? null : StringUtils.join(scope.getSiteIDs(), ','), null);
        this.m_repository.save(sce);
    }

    /**
     * Copies into a new list so the result can be typed as List<IEvent>.
     */
    public List<IEvent> getAllEvents() {
        final ArrayList<IEvent> rval = new ArrayList<>();

        // Each repository entity is widened to IEvent as it is added. The list order follows the
        // order of findAll.
        for (final Event e : m_repository.findAll()) {
            rval.add(e);
        }

        return rval;
    }

    public List<IProductChangeEvent> getAllProductChangeEvents() {
        final ArrayList<IProductChangeEvent> events = new ArrayList<>();

        // Like getAllEvents, this copies the results to return them under the interface type; the
        // loops below do the same for their event types.
        for (final ProductChangeEvent event : m_repository.getAllProductChangeEvents()) {
            events.add(event);
        }

        return events;
    }

    public List<ISecurityControlChangeEvent> getAllSecurityControlChangeEvents() {
        final ArrayList<ISecurityControlChangeEvent> events = new ArrayList<>();

        for (final SecurityControlChangeEvent event : m_repository.getAllSecurityControlChangeEvents()) {
            events.add(event);
        }

        return events;
    }

    public List<ISiteChangeEvent> getAllSiteChangeEvents() {
        final ArrayList<ISiteChangeEvent> events = new ArrayList<>();

        for (final SiteChangeEvent event : m_repository.getAllSiteChangeEvents()) {
            events.add(event);
        }

        return events;
    }

    /**
     * Falls back to UNKNOWN when there is no authentication or no principal. Non-String principals
     * are recorded through toString().
     */
    private String getUser() {
        final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        String user = UNKNOWN_USER;

        // With no authentication on the context, UNKNOWN is kept.
        if (authentication != null) {
            final Object principal = authentication.getPrincipal();

            if (principal != null) {
                // A String principal is used as is. Any other principal type relies on its own
                // toString() form.
                if (principal instanceof String) {
                    user = (String) principal;
                }
                else {
                    user = principal.toString();
                }
            }
        }

        return user;
    }

    /**
     * The fixed name under which addProductChange records every product change, whoever triggers
     * it.
     */
    private static final String SYSTEM_USER = "SYSTEM";

    /**
     * What getUser returns when there is no authentication or the principal is null.
     */
    private static final String UNKNOWN_USER = "UNKNOWN";

    private static Logger ms_logger = LoggerFactory.getLogger(EventService.class);

    @Autowired
    private EventRepository m_repository;

    /**
     * Source of the preference change events. Spring injects this field before init runs, so the
     * listener registration there can use it.
     */
    @Autowired
    private IUserPreferenceService m_prefService;
}
