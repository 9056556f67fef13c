/*
 * Serves the event list as JSON under /events by wrapping each event from the event service in a
 * ChangeEventMarshaller. getAllEvents picks the marshaller constructor from each event's type. For
 * site changes it loads the site summary list once per request and passes that same list to every
 * site-change marshaller. getAllProductChangeEvents wraps only product-change events and needs no
 * site lookup.
 */
package com.belbeno.threat.web;

import com.belbeno.nexpose.domain.SiteSummary;
import com.belbeno.nexpose.spi.ISiteSummaryService;
import com.belbeno.threat.service.IEvent;
import com.belbeno.threat.service.IEventService;
import com.belbeno.threat.service.IProductChangeEvent;
import com.belbeno.threat.service.ISecurityControlChangeEvent;
import com.belbeno.threat.service.ISiteChangeEvent;
import com.belbeno.threat.web.dto.ChangeEventMarshaller;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/events")
public class EventController
{
    /**
     * Gets all of the events.
     *
     * @return A collection of {@link ChangeEventMarshaller} objects containing representations of the event data
     * @throws IllegalArgumentException
     * @throws IOException
     */
    @RequestMapping(value="/getAll", method = RequestMethod.GET, produces = "application/json")
    public @ResponseBody Collection<ChangeEventMarshaller> getAllEvents() throws IllegalArgumentException, IOException
    {
        // Events are marshalled in the order the service returns them; an empty list gives an
        // empty JSON array.
        List<IEvent> events = m_eventService.getAllEvents();

        List<ChangeEventMarshaller> eventResources = new ArrayList<ChangeEventMarshaller>();

        // Null means the summaries have not been loaded yet. If no site-change event has enabled
        // sites it stays null for the whole request, and those marshallers receive null.
        List<SiteSummary> allSites = null;
        for(IEvent event :events)
        {
            // Only the three listed types are handled; an event of any other type matches no case
            // and is left out of the response.
            switch (event.getType()){
                case PRODUCT_CHANGE:
                    IProductChangeEvent pce = (IProductChangeEvent) event;
                    eventResources.add(new ChangeEventMarshaller(pce));
                    break;

                case CONTROL_CHANGE:
                    ISecurityControlChangeEvent sce = (ISecurityControlChangeEvent) event;
                    eventResources.add(new ChangeEventMarshaller(sce));
                    break;

                case SITE_CHANGE:
                    ISiteChangeEvent siteChangeEvent = (ISiteChangeEvent) event;

                    // The lookup runs at most once per request: after the first attempt allSites
                    // holds either the loaded list or an empty one, so later site events reuse it.
                    if(allSites == null && siteChangeEvent.getEnabledSites() != null)
                    {
                        // Page 0 with size Integer.MAX_VALUE makes one page hold every summary,
                        // ordered by siteName.
                        try
                        {
                            // get the site summary for all of the sites to provide names.
                            allSites = m_summaryService.findAll(new PageRequest(0, Integer.MAX_VALUE, new Sort("siteName"))).getContent();
                        }

                        catch (Exception e)
                        {
                            // Any exception from the lookup, including one from getContent, is
                            // logged instead of failing the request, so the site events are still
                            // marshalled.
                            ms_logger.error("Could not find all current sites.", e);

                            // make an empty coll so this isn't reattempted.
                            allSites = new ArrayList<SiteSummary>(0);
                        }
                    }

                    eventResources.add(new ChangeEventMarshaller(siteChangeEvent, allSites));

                    break;
            }
        }

        return eventResources;
    }

    /**
     * Gets all of the {@link IProductChangeEvent}s.
     *
     * @return A collection of {@link ChangeEventMarshaller} objects containing representations of the event data
     * @throws IllegalArgumentException
     * @throws IOException
     */
    @RequestMapping(value="/getAllProductChangeEvents", method = RequestMethod.GET, produces = "application/json")
    public @ResponseBody Collection<ChangeEventMarshaller> getAllProductChangeEvents() throws IllegalArgumentException, IOException
    {
        // Only product-change events come back here, so the site summaries are never loaded.
        List<IProductChangeEvent> events = m_eventService.getAllProductChangeEvents();
        List<ChangeEventMarshaller> eventResources = new ArrayList<ChangeEventMarshaller>();

        for(IProductChangeEvent event :events)
        {
            eventResources.add(new ChangeEventMarshaller(event));
        }

        return eventResources;
    }

    /***   DATA MEMBERS   ***/

    @Autowired
    private IEventService m_eventService;

    @Autowired
    private ISiteSummaryService m_summaryService;

    private static Logger ms_logger = LoggerFactory.getLogger(EventController.class);
}
