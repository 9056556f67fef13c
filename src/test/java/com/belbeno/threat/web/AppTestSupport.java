/*
 * Base class for integration tests that boots both Spring contexts against a real database and
 * drives requests through MockMvc with the security filter chain in front. Its static initializer
 * runs once per JVM before any context starts: it points asset.data.file at a temporary copy of
 * the sample data and truncates the app's tables. Before each test setUpMvc builds MockMvc and
 * blocks until an assessment has finished and assets are scored. Tests then sign in to get a
 * Session, pass it to requests as a post-processor, and use the await helpers to poll for work
 * done on background threads.
 */
package com.belbeno.threat.web;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.belbeno.nex.container.ContainerConfiguration;
import com.belbeno.threat.model.AssetScore;
import com.belbeno.threat.repository.AssetScoreRepository;
import com.belbeno.threat.repository.config.RepositoryConfiguration;
import com.belbeno.threat.service.AssessmentService;
import com.belbeno.threat.service.config.ServiceConfiguration;
import com.belbeno.threat.web.config.WebConfiguration;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collection;
import java.util.Collections;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.http.Cookie;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockAsyncContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.RequestPostProcessor;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * Runs the app as WebAppInitializer joins it: the container's stand-ins, repositories and services
 * in the root context, WebConfiguration with its scans (SecurityConfiguration among them) in the
 * child, requests through the springSecurityFilterChain. The test database is emptied of what the
 * app writes, and the asset store reads a copy of its sample data that tests may change.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
		// Split between parent and child the same way as WebAppInitializer's root and servlet
		// classes, so beans resolve across the two contexts as they do when deployed.
		@ContextConfiguration(classes = { ContainerConfiguration.class, RepositoryConfiguration.class, ServiceConfiguration.class }),
		@ContextConfiguration(classes = WebConfiguration.class) })
public abstract class AppTestSupport
{
	// Shared by every test in the JVM and deleted when it exits, so changes one test makes are
	// seen by later ones.
	protected static final File ASSET_DATA;
	protected static final ObjectMapper JSON = new ObjectMapper();

	static
	{
		// A missing sample resource gives a null stream, which Files.copy rejects; the catch then
		// turns that into IllegalStateException and the class fails to load.
		try (InputStream sample = AppTestSupport.class.getResourceAsStream("/asset-data-sample.json"))
		{
			ASSET_DATA = File.createTempFile("assets", ".json");
			ASSET_DATA.deleteOnExit();
			Files.copy(sample, ASSET_DATA.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// The property must be set before the contexts start, which is why this runs in the
			// static initializer and not in a @Before method.
			System.setProperty("asset.data.file", ASSET_DATA.getPath());
			// Truncation happens once, before the first context loads; later tests see whatever
			// earlier tests wrote.
			emptyDatabase();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static void emptyDatabase() throws Exception
	{
		// db.url must be supplied as a system property; without it getConnection fails and so does
		// class loading.
		try (Connection connection = DriverManager.getConnection(System.getProperty("db.url"), "postgres", "");
				Statement statement = connection.createStatement())
		{
			// On a fresh database the schema does not exist yet and truncate would fail, so
			// truncation is skipped until the asset_assessment table exists.
			ResultSet schema = statement.executeQuery("select 1 from information_schema.tables where table_schema = 'centrics' and table_name = 'asset_assessment'");
			if (schema.next())
			{
				// All tables go in one truncate statement, so PostgreSQL accepts it even where
				// they reference one another.
				statement.execute("truncate centrics.asset_assessment, centrics.asset_configuration_finding, centrics.findings_group,"
						+ " centrics.asset_score, centrics.scope, centrics.scope_entry, centrics.event, centrics.product_change_event,"
						+ " centrics.control_change_event, centrics.control_change_event_item, centrics.site_change_event,"
						+ " centrics.application_preference, centrics.user_preference, centrics.product_statistics");
			}
		}
	}

	@Autowired
	protected WebApplicationContext m_context;

	@Autowired
	protected AssessmentService m_assessmentService;

	@Autowired
	protected AssetScoreRepository m_assetScoreRepository;

	protected MockMvc m_mvc;

	@Before
	public void setUpMvc() throws Exception
	{
		// Spring Security 3.2 wraps every request as having an async context; MockMvc then expects
		// the mock request to hold one too.
		m_mvc = MockMvcBuilders.webAppContextSetup(m_context)
				.defaultRequest(get("/").with(request -> {
					request.setAsyncContext(new MockAsyncContext(request, null));
					return request;
				}))
				.addFilters(m_context.getBean("springSecurityFilterChain", Filter.class)).build();
		// Each test starts only after assessed data exists, so it sees scored assets.
		awaitAssessment();
	}

	/** Waits until an assessment is closed, none is queued or running, and assets are scored. */
	protected void awaitAssessment() throws InterruptedException
	{
		// 300 tries 100 ms apart allow about 30 seconds before failing.
		for (int i = 0; i < 300; i++)
		{
			// All three must hold at once: a past assessment alone is not enough while another is
			// queued or running, or before any score is stored.
			if (m_assessmentService.findMostRecentAssessment() != null && m_assessmentService.findActiveAssessments().isEmpty()
					&& m_assetScoreRepository.count() > 0)
			{
				return;
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("No assessment was made");
	}

	/** Waits until the asset's stored score is the one given: assets are scored on a thread of their own. */
	protected void awaitAssetScore(String uuid, double expected) throws InterruptedException
	{
		Double score = null;
		for (int i = 0; i < 300; i++)
		{
			// Queries the one UUID on every try, so a newer score from the scoring thread is
			// picked up; a malformed uuid throws IllegalArgumentException at once.
			Collection<AssetScore> scores = m_assetScoreRepository.findByAssetUuidIn(Collections.singleton(UUID.fromString(uuid)));
			score = scores.isEmpty() ? null : scores.iterator().next().getRiskScore();
			// Accepts a difference under 0.001 to absorb rounding, e.g. expected 7.5 matches a
			// stored 7.4995.
			if (score != null && Math.abs(score - expected) < 0.001)
			{
				return;
			}
			Thread.sleep(100);
		}
		// The message carries the last score read, or null if none was ever stored.
		throw new AssertionError("Asset " + uuid + " scores " + score + ", not " + expected);
	}

	/** Signs in as the stand-in's default user; the session then carries the cookie and token. */
	protected Session signIn() throws Exception
	{
		// The login answers with JSON holding the token, and the session it created is taken from
		// the mock request.
		MvcResult result = m_mvc.perform(post("/login").param("username", "admin").param("password", "admin")).andReturn();
		JsonNode user = JSON.readTree(result.getResponse().getContentAsString());
		// getSession(false) returns the session the login made without creating another.
		return new Session((MockHttpSession) result.getRequest().getSession(false), user.get("token").asText());
	}

	/**
	 * Selects every site for import, then signs in anew, so that the new session's scopes hold
	 * the scored Windows assets of all sites.
	 */
	protected Session signInWithAllSites() throws Exception
	{
		// Requires a 200 answer, so a rejected preference change fails here instead of passing
		// silently into the second sign-in.
		m_mvc.perform(post("/preferences/filter_selection/sites").with(signIn()).contentType("application/json")
				.content("{\"importAll\":true}")).andExpect(status().isOk());
		return signIn();
	}

	/** The JSON body of a GET in the session. */
	protected JsonNode getJson(Session session, String url) throws Exception
	{
		// Any status other than 200 fails the test before the body is parsed.
		return JSON.readTree(m_mvc.perform(get(url).with(session)).andExpect(status().isOk()).andReturn().getResponse()
				.getContentAsString());
	}

	/** A signed-in session: use it as a request post-processor, with or without the CSRF token. */
	protected static class Session implements RequestPostProcessor
	{
		Session(MockHttpSession session, String token)
		{
			m_session = session;
			m_token = token;
		}

		public RequestPostProcessor withoutToken()
		{
			// Sets the session object plus the cookie and requested session id, so filters that
			// check the id in the request find a valid session.
			return request -> {
				request.setSession(m_session);
				// The cookie name must match WebAppInitializer's SESSION_COOKIE_NAME.
				request.setCookies(new Cookie("nexposeCCSessionID", m_session.getId()));
				request.setRequestedSessionId(m_session.getId());
				request.setRequestedSessionIdValid(true);
				return request;
			};
		}

		@Override
		public MockHttpServletRequest postProcessRequest(MockHttpServletRequest request)
		{
			// Applies the session first, then adds the token header; withoutToken sends the
			// session alone.
			withoutToken().postProcessRequest(request).addHeader("token", m_token);
			return request;
		}

		final MockHttpSession m_session;
		final String m_token;
	}
}
