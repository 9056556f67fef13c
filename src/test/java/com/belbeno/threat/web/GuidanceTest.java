/*
 * Checks the guidance ranking, the steps-to-next-grade figure and the configurations behind one
 * guidance, with a session over every site. Each test fetches JSON through getJson and compares
 * the ranked guidances against deltas and grades worked out by hand. assertGrades and
 * assertCoverage each read the fields of one JSON entry and put the entry's name in every failure
 * message.
 */
package com.belbeno.threat.web;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

/**
 * Guidance (job 15) on the sample's desktops, scored by hand from the seed weights (antivirus 2,
 * av_installed 2, all others 1): coverage av_installed 2/3, av_updated 1/2, fw_enabled 2/3,
 * autorun_disabled 1/3, smartscreen_on 1/1, uac_enabled 2/2, guest_disabled 2/3, local_admin_renamed
 * 1/3 (NOT_APPLICABLE left out, NOT_EVALUATED and UNKNOWN uncovered) give the desktop score
 * 10 * (2 * 11/18 + 7/9 + 2/3 + 1/2) / 5 = 6.333, and each configuration's delta is what covering it
 * fully would add.
 */
public class GuidanceTest extends AppTestSupport
{
	/**
	 * The divisor 5 is the sum of the control weights (antivirus 2, the other three 1 each). 11/18
	 * is antivirus's own weighted mean, (2 * 2/3 + 1/2) / 3, so the inner sum of 3.1667 gives
	 * 6.333.
	 */
	private static final double DESKTOP_SCORE = 10 * (2 * 11.0 / 18 + 7.0 / 9 + 2.0 / 3 + 1.0 / 2) / 5;

	@Test
	public void guidanceIsRankedWithImprovementAndTargetGradesUpToTen() throws Exception
	{
		Session session = signInWithAllSites();
		JsonNode guidances = getJson(session, "/guidance/getGuidances.json?threatName=desktop");

		// smartscreen_on and uac_enabled are fully covered and give nothing; enable_antivirus and
		// secure_accounts are each reached through two configurations and listed once.
		assertEquals(4, guidances.size());
		// The ranking puts the largest delta first. For the second and third places only the set
		// of names is checked, so either order of secure_accounts and enable_firewall passes.
		assertEquals("enable_antivirus", guidances.get(0).get("name").asText());
		assertEquals("Install and update antivirus", guidances.get(0).get("title").asText());
		assertEquals(new HashSet<>(Arrays.asList("secure_accounts", "enable_firewall")),
				new HashSet<>(Arrays.asList(guidances.get(1).get("name").asText(), guidances.get(2).get("name").asText())));
		assertEquals("restrict_applications", guidances.get(3).get("name").asText());

		// Each guidance's improvement adds its delta to the score, and its target adds the deltas of
		// every guidance up to it, ending at 10. enable_antivirus: av_installed 10 * 2/5 * 2/3 * 1/3 +
		// av_updated 10 * 2/5 * 1/3 * 1/2; secure_accounts: guest_disabled 10 * 1/5 * 1/2 * 1/3 +
		// local_admin_renamed 10 * 1/5 * 1/2 * 2/3; enable_firewall 10 * 1/5 * 1/3; restrict_applications
		// 10 * 1/5 * 1/3 * 2/3.
		Map<String, Double> deltas = new HashMap<>();
		deltas.put("enable_antivirus", 1.5556);
		deltas.put("secure_accounts", 1.0);
		deltas.put("enable_firewall", 0.6667);
		deltas.put("restrict_applications", 0.4444);
		// target follows the guidances in the order returned, so the running check holds whichever
		// way the middle two come back: 6.333 + 1.556 = 7.889 after the first, then 3.667 more
		// brings it to 10.
		double target = DESKTOP_SCORE;
		for (JsonNode guidance : guidances)
		{
			double delta = deltas.get(guidance.get("name").asText());
			target += delta;
			assertGrades(guidance, delta, DESKTOP_SCORE + delta, target);
		}
		assertEquals(10.0, target, 0.001);

		// 6.333 reaches 7 with the first guidance (target 7.889).
		JsonNode steps = getJson(session, "/guidance/stepsToNext?threatName=desktop");
		assertEquals(1, steps.get("stepsToNext").asInt());
		assertEquals(7, steps.get("nextGrade").asInt());

		// The configurations come back av_updated before av_installed. 66 is 2 of 3 assets with
		// the fraction cut off, not rounded up to 67.
		JsonNode configurations = getJson(session, "/guidance/security_controls_configurations?guidanceName=enable_antivirus");
		assertEquals(2, configurations.size());
		assertCoverage(configurations.get(0), "av_updated", 50, 1, 2);
		assertCoverage(configurations.get(1), "av_installed", 66, 2, 3);
	}

	@Test
	public void guidanceIsNarrowedByVectorControlConfigurationAndName() throws Exception
	{
		Session session = signInWithAllSites();

		// malware alone: 10 * (2 * 11/18 + 7/9) / 3 = 6.667; deltas over group weights 3.
		double malware = 10 * (2 * 11.0 / 18 + 7.0 / 9) / 3;
		JsonNode byVector = getJson(session, "/guidance/getGuidances.json?threatName=desktop&threatVectorName=malware");
		assertEquals(2, byVector.size());
		assertEquals("enable_antivirus", byVector.get(0).get("name").asText());
		// 2.5926 is the full-threat delta 1.5556 times 5/3, because the malware score divides by
		// weights 3 instead of 5. Being first, its target 9.259 equals its improvement.
		assertGrades(byVector.get(0), 2.5926, malware + 2.5926, malware + 2.5926);
		assertEquals("restrict_applications", byVector.get(1).get("name").asText());
		assertGrades(byVector.get(1), 0.7407, malware + 0.7407, 10.0);
		JsonNode steps = getJson(session, "/guidance/stepsToNext?threatName=desktop&threatVectorName=malware");
		assertEquals(1, steps.get("stepsToNext").asInt());
		// nextGrade is 9, the grade that the first target of 9.259 lands on, not 7, the grade just
		// above 6.667.
		assertEquals(9, steps.get("nextGrade").asInt());

		// A control or configuration grades from its own score: account_control 10 * (2/3 + 1/3) / 2,
		// fw_enabled 10 * 2/3.
		JsonNode byControl = getJson(session, "/guidance/getGuidances.json?threatName=desktop&securityControlName=account_control");
		assertEquals(1, byControl.size());
		assertEquals("secure_accounts", byControl.get(0).get("name").asText());
		// account_control scores 5.0, so its one guidance adds 1.0 to reach 6.0. With nothing
		// ranked before it, improvement and target match.
		assertGrades(byControl.get(0), 1.0, 6.0, 6.0);

		JsonNode byConfiguration = getJson(session, "/guidance/getGuidances.json?threatName=desktop&securityControlCoverageName=fw_enabled");
		assertEquals(1, byConfiguration.size());
		assertEquals("enable_firewall", byConfiguration.get(0).get("name").asText());
		assertGrades(byConfiguration.get(0), 0.6667, 7.3333, 7.3333);

		// A named guidance is not filtered by coverage: restrict_applications is reached through
		// autorun_disabled, smartscreen_on and uac_enabled, and still listed once; its target counts
		// the guidance ranked before it.
		JsonNode byName = getJson(session, "/guidance/getGuidances.json?threatName=desktop&guidanceName=restrict_applications");
		assertEquals(1, byName.size());
		assertEquals("restrict_applications", byName.get(0).get("name").asText());
		// The improvement is 6.333 + 0.444 = 6.778. The target is the 10.0 the full ranking ends
		// on, since this guidance is ranked last there.
		assertGrades(byName.get(0), 0.4444, DESKTOP_SCORE + 0.4444, 10.0);
	}

	private static void assertGrades(JsonNode guidance, double delta, double improvement, double target)
	{
		String name = guidance.get("name").asText();
		// Each comparison allows 0.001, which is enough for the four-decimal deltas written in the
		// tests.
		assertEquals(name, delta, guidance.get("improvementDelta").asDouble(), 0.001);
		assertEquals(name, improvement, guidance.get("improvementGrade").asDouble(), 0.001);
		assertEquals(name, target, guidance.get("targetGrade").asDouble(), 0.001);
	}

	private static void assertCoverage(JsonNode coverage, String name, int percentage, int covered, int total)
	{
		assertEquals(name, coverage.get("name").asText());
		assertEquals(name, percentage, coverage.get("actualPercentage").asInt());
		assertEquals(name, covered, coverage.get("positiveAssetsForControl").asInt());
		assertEquals(name, total, coverage.get("totalAssetsAssessed").asInt());
	}
}
