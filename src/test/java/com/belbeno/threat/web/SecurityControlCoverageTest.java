/*
 * Checks per-control and per-configuration coverage for desktops and servers, then whether a
 * control reports the previous day's coverage. The second test rewrites the sample asset data
 * file, waits for the resulting assessment, shifts the earlier assessment back one day in the
 * database and then reads the endpoint. Its finally block undoes the shift, writes the sample back
 * and waits for that assessment to finish, so later tests see the original data. byName indexes a
 * JSON list by name, and assertCoverage checks the percentage, covered count, assessed count and
 * band in one call.
 */
package com.belbeno.threat.web;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

/**
 * Control coverage (job 17). A control covers an asset only if none of its configurations is
 * uncovered (FALSE, UNKNOWN, NOT_EVALUATED, ERROR) on it; NOT_APPLICABLE findings count for neither.
 */
public class SecurityControlCoverageTest extends AppTestSupport
{
	private static final String BR_WS_07 = "6f1c2a10-0003-4b6e-9a51-2c1f00000003";

	@Test
	public void controlCoverageCountsAnAssetOnlyWhenEveryConfigurationCoversIt() throws Exception
	{
		Session session = signInWithAllSites();
		JsonNode desktop = getJson(session, "/securitycontrol/securitycontrols?threatName=desktop");
		assertEquals(4, desktop.size());
		// Ascending by percentage: the three controls at 33% first, then firewall.
		assertEquals("firewall", desktop.get(3).get("name").asText());
		Map<String, JsonNode> controls = byName(desktop);

		// av_installed covers FIN-WS-01 and FIN-WS-02, but av_updated is FALSE on FIN-WS-01.
		assertCoverage(controls.get("antivirus"), 33, 1, 3, "POOR");
		Map<String, JsonNode> antivirus = byName(controls.get("antivirus").get("subSecurityControlCoverageList"));
		assertCoverage(antivirus.get("av_installed"), 66, 2, 3, "SATISFACTORY");
		assertCoverage(antivirus.get("av_updated"), 50, 1, 2, "SATISFACTORY");

		// smartscreen_on is NOT_APPLICABLE on two desktops, uac_enabled on one; autorun_disabled is
		// FALSE on FIN-WS-01 and UNKNOWN on BR-WS-07.
		assertCoverage(controls.get("app_control"), 33, 1, 3, "POOR");
		Map<String, JsonNode> appControl = byName(controls.get("app_control").get("subSecurityControlCoverageList"));
		// NOT_APPLICABLE desktops drop out of a configuration's total, so 1 of 1 and 2 of 2 are
		// both 100%. The control still counts all three desktops.
		assertCoverage(appControl.get("smartscreen_on"), 100, 1, 1, "GOOD");
		assertCoverage(appControl.get("uac_enabled"), 100, 2, 2, "GOOD");
		assertCoverage(appControl.get("autorun_disabled"), 33, 1, 3, "POOR");

		// local_admin_renamed NOT_EVALUATED on BR-WS-07 is uncovered.
		assertCoverage(controls.get("account_control"), 33, 1, 3, "POOR");
		assertCoverage(byName(controls.get("account_control").get("subSecurityControlCoverageList")).get("local_admin_renamed"),
				33, 1, 3, "POOR");
		assertCoverage(controls.get("firewall"), 66, 2, 3, "SATISFACTORY");
		// No assessment from an earlier day.
		assertEquals(-1, controls.get("firewall").get("lastPercentage").asInt());
		assertEquals("UNKNOWN", controls.get("firewall").get("lastCoverageEnumeration").asText());

		// Each server is uncovered by one srv_firewall configuration, though srv_fw_enabled covers both.
		Map<String, JsonNode> server = byName(getJson(session, "/securitycontrol/securitycontrols?threatName=server"));
		assertCoverage(server.get("srv_firewall"), 0, 0, 2, "POOR");
		assertCoverage(byName(server.get("srv_firewall").get("subSecurityControlCoverageList")).get("srv_fw_enabled"), 100, 2, 2, "GOOD");
		// ERROR on BR-FS-01 is uncovered.
		assertCoverage(server.get("srv_antivirus"), 50, 1, 2, "SATISFACTORY");

		// A vector lists only its own controls.
		assertEquals(byName(getJson(session, "/securitycontrol/securitycontrols?threatName=desktop&threatVectorName=network_attack")).keySet(),
				new HashSet<>(Arrays.asList("firewall", "account_control")));
	}

	@Test
	public void lastPercentageIsTheCoverageOfThePrecedingDaysAssessment() throws Exception
	{
		Session session = signInWithAllSites();
		// The original file text is kept so it can be written back in finally.
		String sample = new String(Files.readAllBytes(ASSET_DATA.toPath()), StandardCharsets.UTF_8);
		// Id of the current most recent assessment. The new assessment is awaited against it, and
		// it is the one later moved back a day.
		long earlier = m_assessmentService.findMostRecentAssessment().getID();
		boolean moved = false;
		try
		{
			// BR-WS-07's firewall comes on, and the assessment before moves to yesterday.
			writeAssetData(sample.replace("\"fw_enabled\": \"FALSE\"", "\"fw_enabled\": \"TRUE\""));
			awaitNewAssessment(earlier);
			// Moving the earlier assessment back a day makes it the preceding day's assessment,
			// which lastPercentage reads. moved records the shift, so finally only reverses a
			// shift that actually happened.
			moveAssessment(earlier, -1);
			moved = true;

			JsonNode firewall = byName(getJson(session, "/securitycontrol/securitycontrols?threatName=desktop")).get("firewall");
			assertCoverage(firewall, 100, 3, 3, "GOOD");
			assertEquals(66, firewall.get("lastPercentage").asInt());
			assertEquals("SATISFACTORY", firewall.get("lastCoverageEnumeration").asText());
			// Index 0 is read as fw_enabled without checking its name: 100 now, 66 the day before.
			JsonNode fwEnabled = firewall.get("subSecurityControlCoverageList").get(0);
			assertEquals(100, fwEnabled.get("actualPercentage").asInt());
			assertEquals(66, fwEnabled.get("lastPercentage").asInt());
		}
		finally
		{
			if (moved)
			{
				moveAssessment(earlier, 1);
			}
			// Writing the sample back triggers yet another assessment, so this wait starts from
			// the current id.
			long changed = m_assessmentService.findMostRecentAssessment().getID();
			writeAssetData(sample);
			awaitNewAssessment(changed);
			// Also waits until BR_WS_07's asset score reads 0.0 again before the test ends.
			awaitAssetScore(BR_WS_07, 0.0);
		}
	}

	private static Map<String, JsonNode> byName(JsonNode list)
	{
		Map<String, JsonNode> rval = new HashMap<>();
		for (JsonNode node : list)
		{
			// If a name repeats, the last node wins.
			rval.put(node.get("name").asText(), node);
		}
		return rval;
	}

	private static void assertCoverage(JsonNode coverage, int percentage, int covered, int total, String band)
	{
		String name = coverage.get("name").asText();
		assertEquals(name, percentage, coverage.get("actualPercentage").asInt());
		assertEquals(name, covered, coverage.get("positiveAssetsForControl").asInt());
		assertEquals(name, total, coverage.get("totalAssetsAssessed").asInt());
		assertEquals(name, band, coverage.get("currentCoverageEnumeration").asText());
	}

	private static void writeAssetData(String data) throws Exception
	{
		long modified = ASSET_DATA.lastModified();
		Files.write(ASSET_DATA.toPath(), data.getBytes(StandardCharsets.UTF_8));
		// Sets the modification time to now or one second past the old time, whichever is later.
		// The file then always looks changed, even when the write lands within the same second as
		// the previous stamp.
		ASSET_DATA.setLastModified(Math.max(System.currentTimeMillis(), modified + 1000));
	}

	private void awaitNewAssessment(long previous) throws InterruptedException
	{
		// Polls up to 300 times, 100 ms apart, for about 30 seconds. A new most-recent id is not
		// enough on its own; no assessment may still be active either.
		for (int i = 0; i < 300; i++)
		{
			if (m_assessmentService.findMostRecentAssessment().getID() != previous && m_assessmentService.findActiveAssessments().isEmpty())
			{
				return;
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("No new assessment");
	}

	private static void moveAssessment(long id, int days) throws Exception
	{
		// Connects through the db.url system property and shifts the assessment time with a
		// parameterized update of days times a one-day interval.
		try (Connection connection = DriverManager.getConnection(System.getProperty("db.url"), "postgres", "");
				PreparedStatement statement = connection.prepareStatement(
						"update centrics.asset_assessment set assessment_time = assessment_time + ? * interval '1 day' where assessment_id = ?"))
		{
			statement.setInt(1, days);
			statement.setLong(2, id);
			// Exactly one row must change, so a wrong id fails the test instead of silently moving
			// nothing.
			assertEquals(1, statement.executeUpdate());
		}
	}
}
