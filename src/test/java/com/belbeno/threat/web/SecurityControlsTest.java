/*
 * Checks that switching a security control off and on is recorded and rescored. The test reads the
 * desktop threat's controls, disables account_control through the same POST the UI uses, and
 * expects one new CONTROL_CHANGE event by admin. It then expects the network_attack grade and
 * FIN-WS-01's score to move as the class comment works out, and the secure_accounts guidance to
 * drop out. The finally block turns the control back on, so the rest of the suite sees the seeded
 * state whether or not an assertion failed. The helpers each read one JSON endpoint and pick out
 * one field.
 */
package com.belbeno.threat.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Enabling and disabling controls (job 19). Without account_control, network_attack is firewall
 * alone (2/3, grade 6 instead of 5), and FIN-WS-01 scores 10 * (2 * 2/3 + 1/2 + 1) / 4 = 7.083
 * instead of 10 * (2 * 2/3 + 1/2 + 1 + 1/2) / 5 = 6.667.
 */
public class SecurityControlsTest extends AppTestSupport
{
	/**
	 * ID of the desktop FIN-WS-01, the asset whose score changes with account_control.
	 */
	private static final String FIN_WS_01 = "6f1c2a10-0001-4b6e-9a51-2c1f00000001";

	@Test
	public void disablingAControlRecordsAnEventAndRescores() throws Exception
	{
		Session session = signInWithAllSites();
		Map<String, Boolean> controls = enabledByName(getJson(session, "/security_controls?threatName=desktop"));
		assertEquals(4, controls.size());
		assertEquals(true, controls.get("account_control"));
		assertEquals(5, gradeOf(session, "network_attack"));
		// 20 / 3.0 = 6.667, the five-term average in the class comment, with every control
		// enabled.
		awaitAssetScore(FIN_WS_01, 20 / 3.0);

		// Posting a control's current state changes nothing and records nothing.
		int events = controlChangeEvents(session).size();
		postControl(session, "account_control", true);
		assertEquals(events, controlChangeEvents(session).size());
		// Everything that depends on the control being off sits inside try, so the finally block
		// re-enables it even when an assertion throws.
		try
		{
			postControl(session, "account_control", false);
			assertEquals(false, enabledByName(getJson(session, "/security_controls?threatName=desktop")).get("account_control"));

			List<JsonNode> recorded = controlChangeEvents(session);
			assertEquals(events + 1, recorded.size());
			// The order of /events/getAll is not relied on, so the newest event is taken by
			// createdAt. The list cannot be empty here because the size was checked just above.
			JsonNode event = Collections.max(recorded, Comparator.comparingLong(e -> e.get("createdAt").asLong()));
			assertEquals("admin", event.get("user").asText());
			assertEquals(1, event.get("payload").get("changes").size());
			assertEquals("disabled", event.get("payload").get("changes").get(0).get("action").asText());
			assertEquals("account_control", event.get("payload").get("changes").get(0).get("securityControlName").asText());

			assertEquals(6, gradeOf(session, "network_attack"));
			// 85 / 12.0 = 10 * (34/12) / 4 = 7.083, the four-term average once account_control no
			// longer counts.
			awaitAssetScore(FIN_WS_01, 85 / 12.0);
			for (JsonNode guidance : getJson(session, "/guidance/getGuidances.json?threatName=desktop"))
			{
				assertFalse("secure_accounts".equals(guidance.get("name").asText()));
			}
		}
		finally
		{
			postControl(session, "account_control", true);
			// Waits for the score to return to 20/3 before leaving, so the next test does not
			// start mid-rescore.
			awaitAssetScore(FIN_WS_01, 20 / 3.0);
		}
		assertEquals(5, gradeOf(session, "network_attack"));
	}

	/**
	 * Sends one change wrapped in a content array and expects 200. The name is pasted into the
	 * JSON unescaped, so it must be plain text.
	 */
	private void postControl(Session session, String name, boolean enabled) throws Exception
	{
		m_mvc.perform(post("/security_controls").with(session).contentType("application/json")
				.content("{\"content\":[{\"name\":\"" + name + "\",\"enabled\":" + enabled + "}]}")).andExpect(status().isOk());
	}

	/**
	 * Keeps only events whose type is CONTROL_CHANGE, in the order served, and gives an empty list
	 * when there are none.
	 */
	private List<JsonNode> controlChangeEvents(Session session) throws Exception
	{
		List<JsonNode> rval = new ArrayList<>();
		for (JsonNode event : getJson(session, "/events/getAll"))
		{
			if ("CONTROL_CHANGE".equals(event.get("type").asText()))
			{
				rval.add(event);
			}
		}
		return rval;
	}

	/**
	 * Returns the first vector with that name. A missing vector throws instead of returning a
	 * sentinel, so the test fails with the vector's name.
	 */
	private int gradeOf(Session session, String vector) throws Exception
	{
		for (JsonNode node : getJson(session, "/threat/getThreatVectors.json"))
		{
			if (vector.equals(node.get("name").asText()))
			{
				return node.get("grade").asInt();
			}
		}
		throw new AssertionError("No vector " + vector);
	}

	/**
	 * Turns the control list into name to enabled; a repeated name overwrites the earlier entry.
	 */
	private static Map<String, Boolean> enabledByName(JsonNode controls)
	{
		Map<String, Boolean> rval = new HashMap<>();
		for (JsonNode control : controls)
		{
			rval.put(control.get("name").asText(), control.get("enabled").asBoolean());
		}
		return rval;
	}
}
