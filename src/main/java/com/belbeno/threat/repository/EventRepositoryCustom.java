package com.belbeno.threat.repository;

import com.belbeno.threat.model.ProductChangeEvent;
import com.belbeno.threat.model.SecurityControlChangeEvent;
import com.belbeno.threat.model.SiteChangeEvent;

import java.util.List;

/**
 * Custom query repository definition for events.
 *
 */
public interface EventRepositoryCustom {
    /**
     * Get all the product change events in ascending order ( earliest events first).
     * @return list of all product change events
     */
    List<ProductChangeEvent> getAllProductChangeEvents();

    /**
     * Get the last product change event.
     * @return last product change event
     */
    ProductChangeEvent getLastProductChangeEvent();

    /**
     * Get all the security control change events in ascending order ( earliest events first).
     * @return list of all security control change events
     */
    List<SecurityControlChangeEvent> getAllSecurityControlChangeEvents();

    /**
     * Get all the site change events in ascending order ( earliest events first).
     * @return list of all site change events
     */
    List<SiteChangeEvent> getAllSiteChangeEvents();
}
