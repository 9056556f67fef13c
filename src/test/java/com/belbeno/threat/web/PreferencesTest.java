/*
 * Exercises the preference endpoints through MockMvc: the welcome wizard flag, the
 * application-wide site selection that decides which sites' assets any later session sees, and the
 * per-user filters that narrow one session. Requests carry a signed-in session. postSites and
 * postFilters require status 200, and assertRefused requires the request to fail with a
 * SiteSummaryServiceException. totalAssets and selection turn responses into counts and strings
 * that can be compared. Site selection and saved filters outlive a test, so the tests that change
 * them restore import-all, or delete every stored user preference, in finally blocks.
 */
package com.belbeno.threat.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.belbeno.nexpose.spi.SiteSummaryServiceException;
import com.belbeno.threat.repository.IUserPreferenceRepository;
import com.belbeno.threat.service.IApplicationPreferenceService;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.springframework.web.util.NestedServletException;

/**
 * Jobs 8 to 10: the welcome wizard flag, the application's site selection for import and the
 * user's filters that narrow the session's scope.
 */
public class PreferencesTest extends AppTestSupport
{
	private static final String SITES = "/preferences/filter_selection/sites";
	private static final String FILTERS = "/preferences/filter_selection/filters";
	/**
	 * Two site entries that select only Branch Office, spliced into a siteFilter array.
	 */
	private static final String BRANCH_ONLY = "{\"id\":2,\"name\":\"Branch Office\",\"selected\":true},"
			+ "{\"id\":1,\"name\":\"Headquarters\",\"selected\":false}";

	@Test
	public void welcomeWizardPreferenceRoundTrips() throws Exception
	{
		Session session = signIn();
		boolean before = getJson(session, "/preferences/showWelcomeWizard").asBoolean();
		// Writes the opposite of the stored value and then the stored value again, reading back
		// after each write, so the flag ends as it was found.
		for (boolean show : new boolean[] { !before, before })
		{
			m_mvc.perform(post("/preferences/showWelcomeWizard").with(session).contentType("application/json").content(String.valueOf(show)))
					.andExpect(status().isOk());
			m_mvc.perform(get("/preferences/showWelcomeWizard").with(session)).andExpect(jsonPath("$").value(show));
		}
	}

	@Test
	public void siteSelectionPagesSitesByNameOrSelectionAndRefusesNoneSelected() throws Exception
	{
		Session session = signIn();
		try
		{
			// Starting from import-all means both sites are selected, whatever an earlier test
			// left behind.
			postSites(session, "{\"importAll\":true}");
			JsonNode sites = getJson(session, SITES);
			assertEquals("[Branch Office=true, Headquarters=true]", selection(sites.get("content")));
			assertEquals("true 2 2", sites.get("importAll") + " " + sites.get("totalSelection") + " " + sites.get("totalElements"));

			// With neither importAll nor selectAll, the posted entry toggles the current
			// selection, which leaves only Headquarters.
			postSites(session, "{\"content\":[{\"id\":2,\"name\":\"Branch Office\",\"selected\":false}]}");
			sites = getJson(session, SITES + "?page.sort=name&page.sort.dir=desc");
			assertEquals("[Headquarters=true, Branch Office=false]", selection(sites.get("content")));
			assertEquals("false 1", sites.get("importAll") + " " + sites.get("totalSelection"));
			// Sorting by "selected" puts the selected sites first (ascending) or last, then pages.
			assertEquals("[Branch Office=false, Headquarters=true]",
					selection(getJson(session, SITES + "?page.sort=selected&page.sort.dir=desc").get("content")));
			// Ascending by selected puts Headquarters (true) first, so page 2 with one entry per
			// page holds Branch Office. The response reports that page as number 1.
			sites = getJson(session, SITES + "?page.sort=selected&page.sort.dir=asc&page.page=2&page.per_page=1");
			assertEquals("[Branch Office=false]", selection(sites.get("content")));
			assertEquals("1 2 1", sites.get("number") + " " + sites.get("totalElements") + " " + sites.get("totalSelection"));
			// A new session's scope holds only the selected site's assets.
			assertEquals(1, totalAssets(signIn(), "server"));

			// Deselecting Headquarters would leave no site selected, so the post fails and the
			// selection stays at one site.
			assertRefused(session, SITES, "{\"content\":[{\"id\":1,\"name\":\"Headquarters\",\"selected\":false}]}");
			assertEquals(1, getJson(session, SITES).get("totalSelection").asInt());
		}
		finally
		{
			// Runs even after a failed assertion, because the selection is application-wide and
			// every later signIn depends on it.
			postSites(session, "{\"importAll\":true}");
		}
	}

	@Test
	public void siteSelectionStartsFromAllNoneOrTheCurrentSitesAndKeepsOnlyKnownOnes() throws Exception
	{
		Session session = signIn();
		// The service reads the stored selection directly, so the checks below see the saved site
		// ids rather than a page from the endpoint.
		IApplicationPreferenceService preferences = m_context.getBean(IApplicationPreferenceService.class);
		try
		{
			// Site 99 is not a known site, so it is dropped and only 2 is kept.
			postSites(session, "{\"selectAll\":false,\"content\":[{\"id\":2,\"name\":\"Branch Office\",\"selected\":true},"
					+ "{\"id\":99,\"name\":\"Gone\",\"selected\":true}]}");
			assertEquals(Collections.singleton(2), preferences.findSelectedSiteIds());
			// Without a flag the toggles apply to the current selection, not to all sites.
			postSites(session, "{\"content\":[{\"id\":99,\"name\":\"Gone\",\"selected\":true}]}");
			assertEquals(Collections.singleton(2), preferences.findSelectedSiteIds());
			// selectAll false starts from no sites, giving just Headquarters. selectAll true next
			// starts from both sites and then removes Headquarters, giving 2.
			postSites(session, "{\"selectAll\":false,\"content\":[{\"id\":1,\"name\":\"Headquarters\",\"selected\":true}]}");
			assertEquals(Collections.singleton(1), preferences.findSelectedSiteIds());
			postSites(session, "{\"selectAll\":true,\"content\":[{\"id\":1,\"name\":\"Headquarters\",\"selected\":false}]}");
			assertEquals(Collections.singleton(2), preferences.findSelectedSiteIds());
			assertEquals("[Branch Office=true, Headquarters=false]", selection(getJson(session, SITES).get("content")));
			// Both of these posts leave nothing selected, the second because its only site is
			// unknown. Each is refused and the selection {2} survives.
			assertRefused(session, SITES, "{\"selectAll\":false}");
			assertRefused(session, SITES, "{\"selectAll\":false,\"content\":[{\"id\":99,\"name\":\"Gone\",\"selected\":true}]}");
			assertEquals(Collections.singleton(2), preferences.findSelectedSiteIds());
		}
		finally
		{
			postSites(session, "{\"importAll\":true}");
		}
	}

	@Test
	public void filterSelectionNarrowsTheSessionScopeAndResetRestoresIt() throws Exception
	{
		Session session = signInWithAllSites();
		JsonNode filters = getJson(session, FILTERS);
		// By default selectAllSiteFilter covers every site, each listed entry is unselected, and
		// all three desktops are in scope.
		assertTrue(filters.get("selectAllSiteFilter").asBoolean());
		assertEquals("[Branch Office=false, Headquarters=false] [Core Servers=false, Finance Workstations=false] [Berlin=false]"
				+ " [IT Operations=false] [High=false] [PCI=false]", selection(filters.get("siteFilter")) + " "
				+ selection(filters.get("assetGroupTagFilter")) + " " + selection(filters.get("locationTagFilter")) + " "
				+ selection(filters.get("ownerTagFilter")) + " " + selection(filters.get("criticalityTagFilter")) + " "
				+ selection(filters.get("customTagFilter")));
		assertEquals(3, totalAssets(session, "desktop"));

		// save false applies the filter to this session only. Branch Office holds one desktop and
		// one server.
		postFilters(session, "{\"save\":false,\"siteFilter\":[" + BRANCH_ONLY + "]}");
		assertEquals(1, totalAssets(session, "desktop"));
		assertEquals(1, totalAssets(session, "server"));
		filters = getJson(session, FILTERS);
		assertFalse(filters.get("selectAllSiteFilter").asBoolean());
		assertEquals("[Branch Office=true, Headquarters=false]", selection(filters.get("siteFilter")));

		// A GET on reset returns the restored filters as its body and puts the scope back to 3
		// desktops and 2 servers.
		filters = getJson(session, "/preferences/filter_selection/reset");
		assertTrue(filters.get("selectAllSiteFilter").asBoolean());
		assertEquals("[Branch Office=false, Headquarters=false]", selection(filters.get("siteFilter")));
		assertEquals(3, totalAssets(session, "desktop"));
		assertEquals(2, totalAssets(session, "server"));
	}

	@Test
	public void filtersCombineGroupsAndTagsNeedASiteAndAreKeptOnlyWhenSaved() throws Exception
	{
		Session session = signInWithAllSites();
		try
		{
			// Asset group "Finance Workstations" and custom tag "PCI" leave FIN-WS-01 alone.
			postFilters(session, "{\"save\":false,\"selectAllSiteFilter\":true,"
					+ "\"assetGroupTagFilter\":[{\"id\":1,\"name\":\"Finance Workstations\",\"selected\":true},"
					+ "{\"id\":2,\"name\":\"Core Servers\",\"selected\":false}],"
					+ "\"customTagFilter\":[{\"id\":4,\"name\":\"PCI\",\"selected\":true}]}");
			assertEquals("FIN-WS-01", getJson(session, "/asset/byThreat?threatName=desktop").at("/content/0/name").asText());
			assertEquals(1, totalAssets(session, "desktop"));
			assertEquals(0, totalAssets(session, "server"));
			JsonNode filters = getJson(session, FILTERS);
			assertEquals("[Core Servers=false, Finance Workstations=true] [PCI=true]",
					selection(filters.get("assetGroupTagFilter")) + " " + selection(filters.get("customTagFilter")));

			// A site filter that deselects Headquarters, without selectAllSiteFilter, names no
			// site. It is refused, and the earlier filters stay in force with one desktop.
			assertRefused(session, FILTERS, "{\"siteFilter\":[{\"id\":1,\"name\":\"Headquarters\",\"selected\":false}]}");
			assertEquals(1, totalAssets(session, "desktop"));

			// Not saved: a new session starts from the defaults; saved: it starts from the filters.
			assertEquals(3, totalAssets(signIn(), "desktop"));
			postFilters(session, "{\"save\":true,\"siteFilter\":[" + BRANCH_ONLY + "]}");
			Session next = signIn();
			assertEquals(1, totalAssets(next, "desktop"));
			assertEquals("[Branch Office=true, Headquarters=false]", selection(getJson(next, FILTERS).get("siteFilter")));
		}
		finally
		{
			// Deletes every stored user preference, so the saved Branch Office filter cannot
			// narrow sign-ins in later tests.
			m_context.getBean(IUserPreferenceRepository.class).deleteAll();
		}
	}

	private void postSites(Session session, String body) throws Exception
	{
		m_mvc.perform(post(SITES).with(session).contentType("application/json").content(body)).andExpect(status().isOk());
	}

	private void postFilters(Session session, String body) throws Exception
	{
		m_mvc.perform(post(FILTERS).with(session).contentType("application/json").content(body)).andExpect(status().isOk());
	}

	/**
	 * A refused post does not return from perform. MockMvc rethrows the unhandled service
	 * exception wrapped in NestedServletException, and the catch unpacks it. If perform returns
	 * normally, the test reaches fail.
	 */
	private void assertRefused(Session session, String url, String body) throws Exception
	{
		try
		{
			m_mvc.perform(post(url).with(session).contentType("application/json").content(body));
			fail("No site selected, yet " + url + " took " + body);
		}
		catch (NestedServletException e)
		{
			assertTrue(e.getCause() instanceof SiteSummaryServiceException);
		}
	}

	/** "[name=selected, …]" of a list of filters, in the order given. */
	private static String selection(JsonNode filters)
	{
		List<String> entries = new ArrayList<String>();
		for (JsonNode filter : filters)
		{
			// Entries keep response order, so callers check the sort as well. List.toString
			// supplies the brackets and the comma separators.
			entries.add(filter.get("name").asText() + "=" + filter.get("selected").asBoolean());
		}
		return entries.toString();
	}

	private long totalAssets(Session session, String threatName) throws Exception
	{
		// Counts the threat's assets within the session's current scope, which the site and filter
		// settings narrow.
		return getJson(session, "/asset/totalAssets?threatName=" + threatName).get("totalAssets").asLong();
	}
}
