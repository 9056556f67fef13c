/*
 * Checks that product changes and site filter changes both appear in the event lists. Site changes
 * are made by posting filter selections with save false. The newest event is found by comparing
 * createdAt values across /events/getAll.
 */
package com.belbeno.threat.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;

/**
 * Change events (job 14): the product change VersionChecker records at start, and the site change a
 * user's filter selection records (control changes: SecurityControlsTest).
 */
public class ChangeEventsTest extends AppTestSupport
{
	@Test
	public void productAndSiteChangesAreListedAsEvents() throws Exception
	{
		Session session = signInWithAllSites();
		JsonNode products = getJson(session, "/events/getAllProductChangeEvents");
		// At least one product event is expected. Every one of them must carry the same version
		// and the SYSTEM user.
		assertTrue(products.size() >= 1);
		for (JsonNode event : products)
		{
			assertEquals("PRODUCT_CHANGE", event.get("type").asText());
			assertEquals("2.5.0", event.get("payload").get("productVersion").asText());
			assertEquals("SYSTEM", event.get("user").asText());
		}

		// The user narrows the filters to Headquarters (not saved), then back to all sites.
		selectSites(session, "{\"siteFilter\":[{\"id\":1,\"name\":\"Headquarters\",\"selected\":true}],\"save\":false}");
		JsonNode headquarters = lastEvent(session);
		assertEquals("SITE_CHANGE", headquarters.get("type").asText());
		assertEquals("admin", headquarters.get("user").asText());
		// Naming a single site records importAll as false, along with the one enabled site.
		assertFalse(headquarters.get("payload").get("importAll").asBoolean());
		JsonNode sites = headquarters.get("payload").get("enabledSites");
		assertEquals(1, sites.size());
		assertEquals(1, sites.get(0).get("id").asInt());
		assertEquals("Headquarters", sites.get(0).get("name").asText());

		selectSites(session, "{\"selectAllSiteFilter\":true,\"save\":false}");
		JsonNode all = lastEvent(session);
		assertEquals("SITE_CHANGE", all.get("type").asText());
		// Selecting all sites records importAll as true.
		assertTrue(all.get("payload").get("importAll").asBoolean());

		// getAll lists the product change events too.
		int productEvents = 0;
		for (JsonNode event : getJson(session, "/events/getAll"))
		{
			productEvents += "PRODUCT_CHANGE".equals(event.get("type").asText()) ? 1 : 0;
		}
		// getAll must hold exactly as many product events as the product-only list.
		assertEquals(products.size(), productEvents);
	}

	private void selectSites(Session session, String filters) throws Exception
	{
		m_mvc.perform(post("/preferences/filter_selection/filters").with(session).contentType("application/json").content(filters))
				.andExpect(status().isOk());
	}

	private JsonNode lastEvent(Session session) throws Exception
	{
		JsonNode last = null;
		for (JsonNode event : getJson(session, "/events/getAll"))
		{
			// On equal createdAt values the later entry in the list wins, because of the >=
			// comparison.
			if (last == null || event.get("createdAt").asLong() >= last.get("createdAt").asLong())
			{
				last = event;
			}
		}
		return last;
	}
}
