/*
 * Exercises the asset count, risk band, list, search, paging and CSV endpoints against the
 * sample's five assets, in a session with every site selected. Many assertions join several values
 * into one string, so a failure shows all of them at once. The helpers reduce answers to
 * comparable strings: names keeps page order, fieldNames sorts, and csvNames sorts the data rows.
 * The band test overwrites saved scores and writes the originals back in a finally block, so the
 * other tests still see the sample grades.
 */
package com.belbeno.threat.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.belbeno.threat.model.AssetScore;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.springframework.web.util.NestedServletException;

/**
 * Jobs 11 to 13: asset counts and risk bands in the session's scope, and the asset lists as JSON
 * and CSV, on the sample's assets (desktop: FIN-WS-01 6.67, FIN-WS-02 10, BR-WS-07 0; server:
 * HQ-DC-01 6.67, BR-FS-01 4.17).
 */
public class AssetListTest extends AppTestSupport
{
	private static final String FIN_WS_01 = "6f1c2a10-0001-4b6e-9a51-2c1f00000001";
	private static final String FIN_WS_02 = "6f1c2a10-0002-4b6e-9a51-2c1f00000002";
	private static final String BR_WS_07 = "6f1c2a10-0003-4b6e-9a51-2c1f00000003";
	private static final String HQ_DC_01 = "6f1c2a10-0004-4b6e-9a51-2c1f00000004";
	private static final String BR_FS_01 = "6f1c2a10-0005-4b6e-9a51-2c1f00000005";
	/**
	 * Query suffix that sorts by name ascending, so the list order is fixed.
	 */
	private static final String BY_NAME = "&page.sort=name&page.sort.dir=asc";

	@Test
	public void totalsAndRiskBandsCountTheScoredAssetsInScope() throws Exception
	{
		Session session = signInWithAllSites();
		assertEquals(3, getJson(session, "/asset/totalAssets?threatName=desktop").get("totalAssets").asInt());
		assertEquals(2, getJson(session, "/asset/totalAssets?threatName=server").get("totalAssets").asInt());
		// A higher score means a lower risk. Desktop 0 is high, 6.67 is medium and 10 is low; both
		// server scores, 6.67 and 4.17, are medium.
		assertEquals("high 1, medium 1, low 1, total 3", bands(session, "desktop"));
		assertEquals("high 0, medium 2, low 0, total 2", bands(session, "server"));
	}

	@Test
	public void riskBandsPutBoundaryScoresInTheLowerRiskAndLeaveOutScoresOutOfRange() throws Exception
	{
		Session session = signInWithAllSites();
		// The saved rows, keyed by asset, kept so the finally block can restore them.
		Map<UUID, AssetScore> saved = new HashMap<UUID, AssetScore>();
		for (AssetScore score : m_assetScoreRepository.findByAssetUuidIn(uuids(FIN_WS_01, FIN_WS_02, BR_WS_07, HQ_DC_01, BR_FS_01)))
		{
			saved.put(score.getAssetUuid(), score);
		}
		try
		{
			// The scores set here trace the band boundaries. 4.0 counts as MEDIUM, 7.0 as LOW and
			// 3.99 as HIGH, while -1 and 10.5 are UNKNOWN and left out of the totals. That gives
			// desktop medium 1, low 1, total 2, and server high 1, total 1.
			score(saved, BR_WS_07, 4.0);
			score(saved, FIN_WS_01, 7.0);
			score(saved, FIN_WS_02, -1.0);
			score(saved, HQ_DC_01, 3.99);
			score(saved, BR_FS_01, 10.5);
			assertEquals("high 0, medium 1, low 1, total 2", bands(session, "desktop"));
			assertEquals("high 1, medium 0, low 0, total 1", bands(session, "server"));
			JsonNode assets = getJson(session, "/asset/byUuids.json?uuids=" + BR_WS_07 + "," + FIN_WS_01 + "," + FIN_WS_02 + "," + HQ_DC_01
					+ "," + BR_FS_01);
			Map<String, String> risks = new HashMap<String, String>();
			for (JsonNode asset : assets)
			{
				risks.put(asset.get("name").asText(), asset.get("risk").asText());
			}
			assertEquals("MEDIUM LOW UNKNOWN HIGH UNKNOWN", risks.get("BR-WS-07") + " " + risks.get("FIN-WS-01") + " "
					+ risks.get("FIN-WS-02") + " " + risks.get("HQ-DC-01") + " " + risks.get("BR-FS-01"));
		}
		finally
		{
			// Writes the original scores back under their own IDs, so the other tests see the
			// sample grades again.
			m_assetScoreRepository.save(saved.values());
		}
	}

	@Test
	public void assetListsByThreatAndVectorCarryRiskAndEachControlsConfigurationStates() throws Exception
	{
		Session session = signInWithAllSites();
		JsonNode desktop = getJson(session, "/asset/byThreat?threatName=desktop" + BY_NAME);
		assertEquals("[BR-WS-07, FIN-WS-01, FIN-WS-02]", names(desktop));
		assertEquals(3, desktop.get("totalElements").asInt());
		// With the name sort, index 1 is FIN-WS-01, between BR-WS-07 and FIN-WS-02.
		JsonNode fin = desktop.at("/content/1");
		assertEquals("fin-ws-01.corp.example 10.1.0.11 Windows 7 Professional alice 6.666666666666666 MEDIUM", fin.get("hostname").asText()
				+ " " + fin.get("ipAddress").asText() + " " + fin.get("os").asText() + " " + fin.get("owner").asText() + " "
				+ fin.get("riskScore").asDouble() + " " + fin.get("risk").asText());
		// fieldNames sorts the keys, so the order in the JSON does not matter.
		assertEquals(Arrays.asList("account_control", "antivirus", "app_control", "firewall"), fieldNames(fin.get("countermeasureStatus")));
		assertEquals("FALSE: The antivirus signatures are out of date. Signatures are 12 days old",
				state(fin, "antivirus", "av_updated"));
		assertEquals("FALSE: AutoRun is enabled. AutoRun is enabled for all drives", state(fin, "app_control", "autorun_disabled"));
		assertEquals("NOT_APPLICABLE: Does not apply to this asset.", state(fin, "app_control", "smartscreen_on"));
		assertEquals("TRUE: The firewall is enabled.", state(fin, "firewall", "fw_enabled"));
		// The antivirus control is exclusive: its not-applicable av_updated is left out on BR-WS-07.
		JsonNode branch = desktop.at("/content/0");
		assertEquals("0.0 HIGH 10.0 LOW", branch.get("riskScore").asDouble() + " " + branch.get("risk").asText() + " "
				+ desktop.at("/content/2/riskScore").asDouble() + " " + desktop.at("/content/2/risk").asText());
		assertEquals(Arrays.asList("av_installed"), fieldNames(branch.at("/countermeasureStatus/antivirus")));
		// A configuration that has not been checked yet still appears, with the NOT_EVALUATED
		// state.
		assertEquals("NOT_EVALUATED: Not checked yet.", state(branch, "account_control", "local_admin_renamed"));

		// Without a sort the vector's list is ordered by ascending risk score.
		JsonNode malware = getJson(session, "/asset/byThreatVector.json?threatName=desktop&threatVectorName=malware");
		assertEquals("[BR-WS-07, FIN-WS-01, FIN-WS-02]", names(malware));
		JsonNode server = getJson(session, "/asset/byThreatVector.json?threatName=server&threatVectorName=server_exposure");
		assertEquals("[BR-FS-01, HQ-DC-01]", names(server));
		// Ascending score puts BR-FS-01 (4.17) first, ahead of HQ-DC-01 (6.67).
		assertEquals("ERROR: The check failed. Antivirus service did not answer", state(server.at("/content/0"), "srv_antivirus",
				"srv_av_installed"));
		assertEquals(Arrays.asList("srv_antivirus", "srv_auditing", "srv_firewall", "srv_patching"),
				fieldNames(server.at("/content/0/countermeasureStatus")));
	}

	@Test
	public void assetListsByControlConfigurationAndGuidanceHoldTheAssetsThatFailThem() throws Exception
	{
		Session session = signInWithAllSites();
		// Lists only the desktops failing the antivirus control within the malware vector;
		// FIN-WS-02 passes it.
		assertEquals("[BR-WS-07, FIN-WS-01]", names(getJson(session,
				"/asset/byCountermeasure.json?threatName=desktop&threatVectorName=malware&securityControlName=antivirus" + BY_NAME)));
		// An ERROR state fails the control, TRUE does not.
		JsonNode control = getJson(session, "/asset/bySecurityControl.json?threatName=server&securityControlName=srv_antivirus");
		assertEquals("[BR-FS-01]", names(control));
		assertEquals("4.166666666666666 MEDIUM", control.at("/content/0/riskScore").asDouble() + " " + control.at("/content/0/risk").asText());
		// Pages are one-based: with one asset per page, page 2 holds the second name of the
		// failing assets, which is FIN-WS-01.
		assertEquals("[FIN-WS-01]", names(getJson(session, "/asset/bySecurityControl.json?threatName=desktop&securityControlName=app_control"
				+ BY_NAME + "&page.per_page=1&page.page=2")));
		// NOT_EVALUATED and FALSE fail a configuration, NOT_APPLICABLE does not.
		JsonNode configuration = getJson(session, "/asset/byConfiguration.json?threatName=desktop&securityControlCoverageName=local_admin_renamed"
				+ BY_NAME);
		assertEquals("[BR-WS-07, FIN-WS-01]", names(configuration));
		assertEquals("FALSE: The administrator account keeps its default name. Account is named Administrator",
				state(configuration.at("/content/1"), "account_control", "local_admin_renamed"));
		// No desktop fails smartscreen_on, so the page is empty rather than missing.
		assertEquals("[]", names(getJson(session, "/asset/byConfiguration.json?threatName=desktop&securityControlCoverageName=smartscreen_on")));

		assertEquals("[BR-WS-07, FIN-WS-01]", names(getJson(session, "/asset/byGuidance.json?threatName=desktop&guidanceName=enable_antivirus")));
		assertEquals("[BR-WS-07, FIN-WS-01]", names(getJson(session,
				"/asset/byGuidance.json?threatName=desktop&threatVectorName=malware&guidanceName=enable_antivirus")));
		// The same guidance within the network_attack vector matches no asset.
		assertEquals("[]", names(getJson(session,
				"/asset/byGuidance.json?threatName=desktop&threatVectorName=network_attack&guidanceName=enable_antivirus")));
		assertEquals("[BR-FS-01, HQ-DC-01]", names(getJson(session, "/asset/byGuidance.json?threatName=server&guidanceName=srv_maintenance")));
	}

	@Test
	public void assetsByUuidShowEveryEnabledControlAndAMalformedUuidFails() throws Exception
	{
		Session session = signInWithAllSites();
		JsonNode fin = getJson(session, "/asset/byUuid.json?uuid=" + FIN_WS_01);
		assertEquals("FIN-WS-01 1425287700000 6.666666666666666", fin.get("name").asText() + " " + fin.get("date").asLong() + " "
				+ fin.get("riskScore").asDouble());
		assertEquals("TRUE: An antivirus product is installed.", state(fin, "antivirus", "av_installed"));
		// A desktop lists no configurations under a server control, so this node has size 0.
		assertEquals(0, fin.at("/countermeasureStatus/srv_firewall").size());
		// Eight controls, both threats' four, because this endpoint shows every enabled control
		// and not only those of the asset's own threat.
		assertEquals(8, fin.get("countermeasureStatus").size());

		// The duplicate HQ-DC-01 comes back once. The order of the answer is not fixed, so the
		// names are sorted before comparing.
		JsonNode assets = getJson(session, "/asset/byUuids.json?uuids=" + HQ_DC_01 + "," + FIN_WS_02 + "," + HQ_DC_01);
		List<String> names = new ArrayList<String>();
		for (JsonNode asset : assets)
		{
			names.add(asset.get("name").asText());
		}
		Collections.sort(names);
		assertEquals(Arrays.asList("FIN-WS-02", "HQ-DC-01"), names);
		// Picks whichever entry is the server, since the order is not fixed.
		JsonNode server = assets.get(0).get("name").asText().equals("HQ-DC-01") ? assets.get(0) : assets.get(1);
		assertEquals("FALSE: Remote desktop does not require network level authentication. Network Level Authentication is off",
				state(server, "srv_firewall", "srv_rdp_nla"));

		// An unknown but well-formed UUID answers 200 with an empty body, not an error.
		assertEquals("", m_mvc.perform(get("/asset/byUuid.json?uuid=" + UUID.randomUUID()).with(session)).andExpect(status().isOk())
				.andReturn().getResponse().getContentAsString());
		// A name in place of a UUID fails with IllegalArgumentException, which MockMvc rethrows
		// wrapped; assertFails checks the cause.
		assertFails(session, "/asset/byUuid.json?uuid=FIN-WS-01", IllegalArgumentException.class);
		// The encoded space after the comma makes the second UUID malformed, so the whole request
		// fails.
		assertFails(session, "/asset/byUuids.json?uuids=" + FIN_WS_01 + ",%20" + FIN_WS_02, IllegalArgumentException.class);
	}

	@Test
	public void freeTextSearchMatchesHostNameOsOwnerOrIpWithinTheThreatsScope() throws Exception
	{
		Session session = signInWithAllSites();
		// The upper-case text still matches the lower-case host names, so the match ignores case.
		assertEquals("[FIN-WS-01, FIN-WS-02]", names(getJson(session, "/asset/search?threatName=desktop&text=CORP.example" + BY_NAME)));
		// Matches the OS field.
		assertEquals("[BR-WS-07]", names(getJson(session, "/asset/search?threatName=desktop&text=xp")));
		// Matches the owner field.
		assertEquals("[BR-WS-07]", names(getJson(session, "/asset/search?threatName=desktop&text=Carol")));
		JsonNode byIp = getJson(session, "/asset/search?threatName=desktop&text=10.1.0.12");
		assertEquals("[FIN-WS-02]", names(byIp));
		assertEquals("TRUE: SmartScreen is on.", state(byIp.at("/content/0"), "app_control", "smartscreen_on"));
		// Local user names are not the owner; the Linux host is in no Windows scope.
		assertEquals("[]", names(getJson(session, "/asset/search?threatName=desktop&text=Administrator")));
		assertEquals("[]", names(getJson(session, "/asset/search?threatName=desktop&text=itops")));
		// The same text that found nothing among desktops matches both servers.
		assertEquals("[BR-FS-01, HQ-DC-01]", names(getJson(session, "/asset/search?threatName=server&text=itops" + BY_NAME)));
		// By score, the text is matched before paging: BR-WS-07 (0) does not match and is not counted.
		JsonNode byScore = getJson(session, "/asset/search?threatName=desktop&text=corp.example&page.sort=riskScore&page.sort.dir=asc&page.per_page=1");
		// totalElements counts only the two matching assets, not the three in scope.
		assertEquals("[FIN-WS-01] 2", names(byScore) + " " + byScore.get("totalElements"));
	}

	@Test
	public void pageParametersAreOneBasedCappedAt100AndSortNeedsAFieldAndADirection() throws Exception
	{
		Session session = signInWithAllSites();
		// Name descending, two per page: page 1 holds FIN-WS-02 and FIN-WS-01, page 2 holds
		// BR-WS-07.
		String byNameDesc = "/asset/byThreat?threatName=desktop&page.sort=name&page.sort.dir=DESC&page.per_page=2";
		JsonNode second = getJson(session, byNameDesc + "&page.page=2");
		assertEquals("[BR-WS-07]", names(second));
		// The request asks for page 2, but number in the answer is zero-based, so it reads 1. With
		// three assets at two per page there are two pages.
		assertEquals("1 2 3 2", second.get("number") + " " + second.get("size") + " " + second.get("totalElements") + " "
				+ second.get("totalPages"));
		assertEquals("[FIN-WS-02, FIN-WS-01]", names(getJson(session, byNameDesc + "&page.page=1")));
		// Page 0 is treated as the first page, the same as page 1.
		assertEquals("[FIN-WS-02, FIN-WS-01]", names(getJson(session, byNameDesc + "&page.page=0")));
		// A page size above 100 is capped at 100.
		assertEquals(100, getJson(session, "/asset/byThreat?threatName=desktop&page.per_page=500").get("size").asInt());
		// Descending score puts HQ-DC-01 (6.67) ahead of BR-FS-01 (4.17).
		assertEquals("[HQ-DC-01, BR-FS-01]", names(getJson(session, "/asset/byThreat?threatName=server&page.sort=riskScore&page.sort.dir=desc")));
		// A field without a direction is no sort: the vector list falls back to its risk score order.
		JsonNode unsorted = getJson(session, "/asset/byThreatVector.json?threatName=server&threatVectorName=server_exposure&page.sort=name");
		assertEquals("[BR-FS-01, HQ-DC-01]", names(unsorted));
		// The answer reports the fallback sort it used, not the field that was asked for.
		assertEquals("riskScore", unsorted.at("/sort/0/property").asText());
		// A negative page is not clamped like page 0; it fails.
		assertFails(session, "/asset/byThreat?threatName=desktop&page.page=-1", IllegalArgumentException.class);
	}

	@Test
	public void csvListsHoldTheSameAssetsAsTheJsonLists() throws Exception
	{
		Session session = signInWithAllSites();
		List<List<String>> rows = csv(session, "/asset/byUuids/csv?threatName=desktop&uuids=" + FIN_WS_01 + "," + BR_WS_07);
		assertEquals(Arrays.asList("Name", "Host Name", "IP Address", "OS", "OS Certainty", "Owner", "UUID", "Date", "Risk Score", "Risk"),
				rows.get(0));
		// One header row plus one row for each of the two requested assets.
		assertEquals(3, rows.size());
		// The row order is not fixed, so the FIN-WS-01 row is picked by its name.
		List<String> fin = rows.get(1).get(0).equals("FIN-WS-01") ? rows.get(1) : rows.get(2);
		assertEquals(Arrays.asList("FIN-WS-01", "fin-ws-01.corp.example", "10.1.0.11", "Windows 7 Professional", "1.0", "alice", FIN_WS_01,
				"2015-03-02T09:15:00Z", "6.666666666666666", "MEDIUM"), fin);

		assertEquals("[FIN-WS-01, FIN-WS-02]", csvNames(session, "/asset/search/csv?threatName=desktop&text=corp.example"));
		assertEquals("[BR-FS-01, HQ-DC-01]", csvNames(session, "/asset/byThreat/csv?threatName=server"));
		assertEquals("[BR-WS-07, FIN-WS-01, FIN-WS-02]", csvNames(session, "/asset/byThreatVector/csv?threatName=desktop&threatVectorName=malware"));
		assertEquals("[BR-FS-01]", csvNames(session, "/asset/bySecurityControl/csv?threatName=server&securityControlName=srv_antivirus"));
		assertEquals("[BR-WS-07]", csvNames(session, "/asset/byConfiguration/csv?threatName=desktop&securityControlCoverageName=fw_enabled"));
		assertEquals("[BR-FS-01, HQ-DC-01]", csvNames(session, "/asset/byGuidance/csv?threatName=server&guidanceName=srv_maintenance"));
	}

	/**
	 * Formats the four counts of the threat's risk summary as one comparable string.
	 */
	private String bands(Session session, String threatName) throws Exception
	{
		JsonNode summary = getJson(session, "/asset/assetRiskSummary?threatName=" + threatName);
		return "high " + summary.get("highRiskAssetCount") + ", medium " + summary.get("mediumRiskAssetCount") + ", low "
				+ summary.get("lowRiskAssetCount") + ", total " + summary.get("totalAssetCount");
	}

	/**
	 * Saves the new score under the row's existing ID, so the save replaces the saved score for
	 * that asset instead of adding a second row.
	 */
	private void score(Map<UUID, AssetScore> saved, String uuid, double riskScore)
	{
		m_assetScoreRepository.save(new AssetScore.AssetScoreBuilder().scoreID(saved.get(UUID.fromString(uuid)).getId())
				.assetUUID(UUID.fromString(uuid)).assetScore(riskScore).build());
	}

	private static List<UUID> uuids(String... uuids)
	{
		List<UUID> rval = new ArrayList<UUID>();
		for (String uuid : uuids)
		{
			rval.add(UUID.fromString(uuid));
		}
		return rval;
	}

	/** The names of a page's assets, in its order. */
	private static String names(JsonNode page)
	{
		List<String> names = new ArrayList<String>();
		for (JsonNode asset : page.get("content"))
		{
			names.add(asset.get("name").asText());
		}
		return names.toString();
	}

	private static List<String> fieldNames(JsonNode node)
	{
		List<String> names = new ArrayList<String>();
		node.fieldNames().forEachRemaining(names::add);
		Collections.sort(names);
		return names;
	}

	/** "STATE: reason" of one configuration of one control of an asset. */
	private static String state(JsonNode asset, String control, String configuration)
	{
		JsonNode details = asset.get("countermeasureStatus").get(control).get(configuration);
		return details.get("state").asText() + ": " + details.get("reason").asText();
	}

	/**
	 * MockMvc rethrows an exception the app leaves unhandled, wrapped in NestedServletException;
	 * only the type of its cause is checked. The AssertionError from fail is not caught here, so a
	 * request that succeeds still fails the test.
	 */
	private void assertFails(Session session, String url, Class<? extends Exception> cause) throws Exception
	{
		try
		{
			m_mvc.perform(get(url).with(session));
			fail(url + " did not fail");
		}
		catch (NestedServletException e)
		{
			assertTrue(e.getCause().toString(), cause.isInstance(e.getCause()));
		}
	}

	/** The rows of a CSV answer, each a list of its unquoted fields. */
	private List<List<String>> csv(Session session, String url) throws Exception
	{
		// Also checks the content type and the attachment file name. The name is built from the
		// URL's threatName; for example ...threatName=server&... expects assets_server.csv.
		String text = m_mvc.perform(get(url).with(session)).andExpect(status().isOk())
				.andExpect(header().string("Content-Type", "text/csv;charset=UTF-8"))
				.andExpect(header().string("Content-Disposition", "attachment; filename=\"assets_" + url.replaceAll(".*threatName=(\\w+).*", "$1")
						+ ".csv\"")).andReturn().getResponse().getContentAsString();
		// Every row, the last one included, ends in CRLF.
		assertTrue(text.endsWith("\r\n"));
		List<List<String>> rows = new ArrayList<List<String>>();
		// split drops the empty piece after the final CRLF, so no blank row is added.
		for (String line : text.split("\r\n"))
		{
			List<String> fields = new ArrayList<String>();
			// Splits only at commas followed by an even number of quotes, that is, commas outside
			// quoted fields. The limit -1 keeps empty trailing fields. For example, a,"b,c",d
			// gives three fields.
			for (String field : line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1))
			{
				// Strips the enclosing quotes and turns doubled quotes back into one.
				fields.add(field.replaceAll("^\"|\"$", "").replace("\"\"", "\""));
			}
			rows.add(fields);
		}
		return rows;
	}

	/** The sorted names of a CSV answer's assets. */
	private String csvNames(Session session, String url) throws Exception
	{
		List<List<String>> rows = csv(session, url);
		List<String> names = new ArrayList<String>();
		// Skips the header row.
		for (List<String> row : rows.subList(1, rows.size()))
		{
			names.add(row.get(0));
		}
		Collections.sort(names);
		return names.toString();
	}
}
