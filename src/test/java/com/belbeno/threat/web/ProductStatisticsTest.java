/*
 * Checks the product statistics service directly: a sign-in adds one user-login record, the
 * enabled-controls entry lists the sample's controls, and purging clears the stored records. The
 * login count is read before signIn, so the test compares against whatever earlier tests left.
 */
package com.belbeno.threat.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbeno.threat.service.statistics.IProductStatisticsService;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Job 22: product statistics, written at sign-in, read and purged through the service.
 */
public class ProductStatisticsTest extends AppTestSupport
{
	private static final String USER_LOGIN = "controls.insight.user.login";
	private static final String ENABLED_CONTROLS = "controls.insight.enabled.controls";

	@Autowired
	private IProductStatisticsService m_statistics;

	@Test
	public void signInIsCountedAndPurgeEmptiesTheStoredStatistics() throws Exception
	{
		int logins = logins(m_statistics.getStatistics()).size();
		// Taken before signIn, so the new login's timestamp must be at least this value.
		long signedIn = System.currentTimeMillis();
		signIn();
		Map<String, String> statistics = m_statistics.getStatistics();
		JsonNode stored = logins(statistics);
		assertEquals(logins + 1, stored.size());
		boolean found = false;
		for (JsonNode value : stored)
		{
			// Each array element is itself a JSON string, which has to be parsed again to reach
			// its fields.
			JsonNode login = JSON.readTree(value.asText());
			found |= login.get("timestamp").asLong() >= signedIn && "1".equals(login.get("user_id").asText())
					&& "global-admin".equals(login.get("role").asText());
		}
		assertTrue(stored.toString(), found);
		JsonNode controls = JSON.readTree(statistics.get(ENABLED_CONTROLS)).get("controls");
		assertEquals(new HashSet<String>(Arrays.asList("antivirus", "app_control", "firewall", "account_control", "srv_firewall",
				"srv_antivirus", "srv_patching", "srv_auditing")), new HashSet<String>(JSON.convertValue(controls, List.class)));

		// Purging leaves only the enabled controls, which are computed live; sign-ins are counted anew.
		m_statistics.purgeStatistics();
		assertEquals(Collections.singleton(ENABLED_CONTROLS), m_statistics.getStatistics().keySet());
		signIn();
		// The count is one, not the earlier count plus one, because purging dropped every stored
		// login.
		assertEquals(1, logins(m_statistics.getStatistics()).size());
	}

	private static JsonNode logins(Map<String, String> statistics) throws Exception
	{
		// A missing key reads as an empty array, so the count before any sign-in is 0.
		return JSON.readTree(statistics.containsKey(USER_LOGIN) ? statistics.get(USER_LOGIN) : "[]");
	}
}
