package com.belbeno.threat.web.dto;

import com.belbeno.nexpose.domain.SiteSummary;
import com.belbeno.threat.service.IEvent;
import com.belbeno.threat.service.IProductChangeEvent;
import com.belbeno.threat.service.ISecurityControlChangeEvent;
import com.belbeno.threat.service.ISiteChangeEvent;
import com.belbeno.threat.service.util.ISecurityControlChangeEventItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates a user consumable payload from an IEvent object
 */
public class ChangeEventMarshaller {

	/**
	 * Create a marshaller suitable for IProductChangeEvent
	 *
	 * @param event
	 */
	public ChangeEventMarshaller(IProductChangeEvent event) {
		m_event = event;
		m_siteSummaries = null;
		populatePayload();
	}

	/**
	 * Create a marshaller suitable for ISecurityControlChangeEvent
	 *
	 * @param event
	 */
	public ChangeEventMarshaller(ISecurityControlChangeEvent event) {
		m_event = event;
		m_siteSummaries = null;
		populatePayload();
	}

	/**
	 * A payload is created with the site summaries.
	 *
	 * @param event
	 * @param siteSummaries
	 */
	public ChangeEventMarshaller(ISiteChangeEvent event, List<SiteSummary> siteSummaries) {
		m_event = event;
		m_siteSummaries = siteSummaries;
		populatePayload();
	}

	/**
	 * Get the type of change event
	 *
	 * @return
	 */
	public String getType() {
		return m_event.getType().toString();
	}

	/**
	 * Get the timestamp
	 *
	 * @return
	 */
	public Date getCreatedAt() {
		return m_event.getEventTime();
	}

	/**
	 * Get the user
	 *
	 * @return
	 */
	public String getUser() {
		return m_event.getUser();
	}

	/**
	 * Get the payload information
	 *
	 * @return
	 */
	public Map<String, Object> getPayload() {
		return m_payload;
	}

	//
	// Populate the payload map based on the event data
	//
	private void populatePayload() {
		// The payload is built once, in the constructor. Each case casts m_event to the interface
		// its constructor accepted, so the event's type must match the constructor used, or the
		// cast throws.
		switch (m_event.getType()) {
			case PRODUCT_CHANGE: {
				IProductChangeEvent pce = (IProductChangeEvent) m_event;
				m_payload.put("impactsGrade", pce.impactsGrade());
				m_payload.put("productVersion", pce.getProductVersion());
				m_payload.put("notes", pce.getNotes());
				break;
			}
			case SITE_CHANGE: {
				ISiteChangeEvent sce = (ISiteChangeEvent) m_event;
				// importAll is true exactly when the event carries no site list. In that case
				// enabledSites is left out of the payload.
				m_payload.put("importAll", sce.getEnabledSites() == null);
				if (sce.getEnabledSites()!=null) {
					List<SiteSummary> enabledSites = new ArrayList<>();
					try {
						Set<Integer> selected = new HashSet<>();
						// Site IDs arrive as a comma-separated string, e.g. "3,7" gives {3, 7}. A
						// non-numeric entry throws before anything is added, so it is logged and
						// enabledSites stays empty.
						for (String siteID : sce.getEnabledSites().split(",")) {
							selected.add(Integer.parseInt(siteID));
						}

						// if not deleted, add known site to list of selected
						if (m_siteSummaries!=null) {
							for (SiteSummary site : m_siteSummaries) {
								// remove() both tests membership and consumes the ID, so whatever
								// stays in selected afterwards matches no known summary.
								if (selected.remove(site.getId()))
								{
									enabledSites.add(site);
								}
							}
						}

						// add deleted sites that were found to be selected
						for (Integer deletedSite : selected) {
							// An ID with no matching summary gets a placeholder, e.g. 7 becomes
							// "Site:7[DELETED]". With no summaries given, every selected ID ends
							// up here.
							enabledSites.add(new SiteSummary("Site:"+deletedSite+"[DELETED]", deletedSite));
						}
					}
					catch (Exception e) {
						ms_logger.error("Exception returning enabled sites event.", e);
					}
					m_payload.put("enabledSites", enabledSites);
				}
				break;
			}
			case CONTROL_CHANGE: {
				ISecurityControlChangeEvent cce = (ISecurityControlChangeEvent) m_event;
				m_payload.put("reason", cce.getReason());
				Collection<HashMap<String, Object>> changes = new ArrayList<>();
				for (ISecurityControlChangeEventItem changeEventItem : cce.getChanges()) {
					HashMap<String, Object> change = new HashMap<>();
					// Action names are lower-cased using the default locale.
					change.put("action", changeEventItem.getAction().toString().toLowerCase());
					change.put("securityControlName", changeEventItem.getSecurityControlName());
					changes.add(change);
				}
				m_payload.put("changes", changes);
				break;
			}
			default: {
				// An unhandled type leaves the payload empty. The Throwable only records the call
				// site in the log.
				ms_logger.error("New event type defined with no marshalling code defined", new Throwable());
				break;
			}
		}
	}

	private final Map<String, Object> m_payload = new HashMap<>();
	private final IEvent m_event;
	private final List<SiteSummary> m_siteSummaries;
	private static Logger ms_logger = LoggerFactory.getLogger(ChangeEventMarshaller.class);
}
