/*
 * Checks that changed host data leads to a new assessment and a new saved grade, that a product
 * version is recorded only once, and that the last, first and active assessment endpoints report
 * what the service holds. Each test changes shared state: the asset data file, the product change
 * events or the assessment queue. It puts that state back in a finally block and then waits in
 * awaitNewAssessment until nothing is queued or running, so the next test starts from the sample
 * data with an idle executor. Data changes go through writeAssetData. Saved scores are polled
 * through awaitScore.
 */
package com.belbeno.threat.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belbeno.asset.assessor.AssessmentExecutor;
import com.belbeno.asset.assessor.ISecurityControlAssessor;
import com.belbeno.threat.init.VersionChecker;
import com.belbeno.threat.model.Assessment;
import com.belbeno.threat.model.ConfigurationStates;
import com.belbeno.threat.model.FindingsGroup;
import com.belbeno.threat.model.IAssessment;
import com.belbeno.threat.model.IConfigurationFinding;
import com.belbeno.threat.repository.EventRepository;
import com.belbeno.threat.repository.FindingsGroupRepository;
import com.belbeno.threat.service.AssessmentContext;
import com.belbeno.threat.service.impl.EventService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StreamUtils;

/**
 * Jobs 4 to 7: assessments on new host data, the version check, the last and first assessment and
 * the active assessments.
 */
public class AssessmentTest extends AppTestSupport
{
	/**
	 * The asset the first two tests edit. They reach it as the second entry (index 1) of the
	 * data's assets array, so the sample file must keep that order.
	 */
	private static final String FIN_WS_02 = "6f1c2a10-0002-4b6e-9a51-2c1f00000002";

	@Autowired
	private ISecurityControlAssessor m_assessor;

	@Autowired
	private AssessmentExecutor m_executor;

	@Autowired
	private VersionChecker m_versionChecker;

	@Autowired
	private EventService m_eventService;

	@Autowired
	private EventRepository m_eventRepository;

	@Autowired
	private FindingsGroupRepository m_findingsGroupRepository;

	@Test
	public void changedHostDataIsAssessedAndGraded() throws Exception
	{
		UUID asset = UUID.fromString(FIN_WS_02);
		// The newest ID before the change; awaitNewAssessment accepts only a strictly greater ID.
		long before = m_assessmentService.findMostRecentAssessment().getID();
		ObjectNode data = (ObjectNode) JSON.readTree(ASSET_DATA);
		((ObjectNode) data.get("assets").get(1).get("configurations")).put("fw_enabled", "FALSE");
		try
		{
			writeAssetData(JSON.writeValueAsBytes(data));
			IAssessment assessment = awaitNewAssessment(before);
			// The returned assessment must already be closed, not still running.
			assertFalse(((Assessment) assessment).isAssessing());

			// Findings per asset and configuration: the five Windows assets, eight desktop configurations.
			AssessmentContext context = m_assessmentService.findContextByAssessment(assessment);
			// Counted through a set, so an asset listed more than once still counts once.
			assertEquals(5, new HashSet<UUID>(context.findAllAssets()).size());
			assertEquals(8, context.findByAsset(asset).size());
			assertEquals(ConfigurationStates.FALSE, state(context, asset, "fw_enabled"));
			// Only the changed asset gets new findings; the others keep pointing at their earlier ones.
			for (FindingsGroup group : m_findingsGroupRepository.findByGroupID(assessment.getGroupID()))
			{
				// Both sides are compared, so each row is checked both ways: the changed asset
				// pointing at an earlier findings set fails, and an unchanged asset pointing at
				// this one fails too.
				assertEquals(group.getAssetID().equals(asset), group.getFindingsID().equals(assessment.getGroupID()));
			}

			// The grade is saved after the assessment closes, so the test polls for it instead of
			// reading it once.
			awaitScore(asset, 8.0);
			JsonNode shown = getJson(signInWithAllSites(), "/asset/byUuid.json?uuid=" + FIN_WS_02);
			assertEquals("FALSE", shown.at("/countermeasureStatus/firewall/fw_enabled/state").asText());
			assertEquals(8.0, shown.get("riskScore").asDouble(), 1e-9);
		}
		finally
		{
			// Runs even when an assertion fails, so no later test sees the edited file.
			restoreSampleData();
		}
		// After the restore the firewall is back to TRUE and the grade returns to its sample value
		// of 10.
		assertEquals(ConfigurationStates.TRUE, state(m_assessmentService.findMostRecentContext(), asset, "fw_enabled"));
		awaitScore(asset, 10.0);
	}

	@Test
	public void aConfigurationNewToTheAssetsFindingsIsStored() throws Exception
	{
		UUID asset = UUID.fromString(FIN_WS_02);
		ObjectNode data = (ObjectNode) JSON.readTree(ASSET_DATA);
		ObjectNode configurations = (ObjectNode) data.get("assets").get(1).get("configurations");
		configurations.remove("smartscreen_on");
		configurations.put("fw_enabled", "FALSE");
		// Carried across both writes, so each wait needs an assessment newer than the one before
		// it.
		long last = m_assessmentService.findMostRecentAssessment().getID();
		try
		{
			writeAssetData(JSON.writeValueAsBytes(data));
			last = awaitNewAssessment(last).getID();
			// One of the eight desktop configurations is missing from the data, so seven findings
			// remain.
			assertEquals(7, m_assessmentService.findMostRecentContext().findByAsset(asset).size());
			// smartscreen_on comes back while the other seven stay as they are.
			configurations.put("smartscreen_on", "TRUE");
			writeAssetData(JSON.writeValueAsBytes(data));
			last = awaitNewAssessment(last).getID();
			assertEquals(8, m_assessmentService.findMostRecentContext().findByAsset(asset).size());
			assertEquals(ConfigurationStates.TRUE, state(m_assessmentService.findMostRecentContext(), asset, "smartscreen_on"));
		}
		finally
		{
			restoreSampleData();
		}
	}

	@Test
	public void productVersionIsRecordedOnceAndAReassessmentFollowsANewVersion() throws Exception
	{
		JsonNode events = getJson(signIn(), "/events/getAllProductChangeEvents");
		// Exactly one product change event exists, recorded by the system when the app starts.
		assertEquals(1, events.size());
		assertEquals("PRODUCT_CHANGE", events.get(0).get("type").asText());
		assertEquals("SYSTEM", events.get(0).get("user").asText());
		assertEquals("2.5.0", events.get(0).at("/payload/productVersion").asText());
		assertEquals("Windows XP End of Life Support", events.get(0).at("/payload/notes").asText());
		assertTrue(events.get(0).at("/payload/impactsGrade").asBoolean());

		// A version already recorded: nothing is recorded or reassessed.
		m_versionChecker.productVersionUpdate();
		assertEquals(1, m_eventService.getAllProductChangeEvents().size());
		// An empty status list right after the call shows that no reassessment was queued.
		assertTrue(m_executor.getAssessmentStatuses().isEmpty());

		// No version recorded yet and an earlier assessment: the version is recorded and assets reassessed.
		long before = m_assessmentService.findMostRecentAssessment().getID();
		// Removes every product change event, so the checker finds no recorded version.
		m_eventRepository.delete(m_eventRepository.getAllProductChangeEvents());
		try
		{
			m_versionChecker.productVersionUpdate();
			assertEquals("2.5.0", m_eventService.getLatestProductChangeEvent().getProductVersion());
			assertEquals(1, m_eventService.getAllProductChangeEvents().size());
			awaitNewAssessment(before);
		}
		finally
		{
			// Puts the event back if the checker did not record it, so later tests still find one.
			// The wait that follows passes 0, which any stored assessment exceeds, so it only
			// waits for the executor to go idle.
			if (m_eventService.getLatestProductChangeEvent() == null)
			{
				m_eventService.addProductChange("2.5.0", "Windows XP End of Life Support", true);
			}
			// Leaves no assessment queued or running for the next test.
			awaitNewAssessment(0);
		}
	}

	@Test
	public void lastAndFirstAssessment() throws Exception
	{
		long before = m_assessmentService.findMostRecentAssessment().getID();
		m_assessor.assessAssets();
		IAssessment last = awaitNewAssessment(before);
		// Starts at Long.MAX_VALUE so that any stored ID lowers it; the loop leaves the smallest
		// ID.
		long first = Long.MAX_VALUE;
		for (IAssessment assessment : m_assessmentService.findAllAssessments())
		{
			first = Math.min(first, assessment.getID());
		}

		Session session = signInWithAllSites();
		JsonNode current = getJson(session, "/lastAssessment").get("currentAssessment");
		assertEquals(last.getID().longValue(), current.get("id").asLong());
		// The time is serialised as epoch milliseconds.
		assertEquals(last.getAssessmentTime().getTime(), current.get("assessmentTime").asLong());
		assertFalse(current.get("assessing").asBoolean());
		// The first assessment holding the scope's assets is the first one made, not the last.
		current = getJson(session, "/firstAssessment?threatName=desktop").get("currentAssessment");
		assertEquals(first, current.get("id").asLong());
		// At least two assessments exist by now, so the first is strictly older.
		assertTrue(first < last.getID());
	}

	@Test
	public void activeAssessmentsListQueuedAndRunningOnes() throws Exception
	{
		Session session = signIn();
		long before = m_assessmentService.findMostRecentAssessment().getID();
		m_assessor.assessAssets();
		// Two requests back to back, so that one is still queued or running when the list is read.
		m_assessor.assessAssets();
		JsonNode active = getJson(session, "/activeAssessments");
		try
		{
			assertTrue(active.size() >= 1);
			for (JsonNode status : active)
			{
				assertTrue(status.toString(), Arrays.asList("QUEUED", "RUNNING").contains(status.get("state").asText()));
				// Assessments started through assessAssets carry no origin.
				assertTrue(status.get("origin").isNull());
			}
		}
		finally
		{
			// Drains the queue even when an assertion fails, and the check below then expects an
			// empty list.
			awaitNewAssessment(before);
		}
		assertEquals(0, getJson(session, "/activeAssessments").size());
	}

	/** Replaces the data file at once, with a last-modified time clearly newer than the one before. */
	private static void writeAssetData(byte[] content) throws Exception
	{
		// The new content is written beside the target first, so the move below stays within one
		// directory.
		File next = new File(ASSET_DATA.getPath() + ".next");
		Files.write(next.toPath(), content);
		// Places the file ten seconds past the later of the old time and now. For example, an old
		// time of 1000 s and a clock at 999 s give 1010 s, so the new time is always later than
		// the old one.
		next.setLastModified(Math.max(ASSET_DATA.lastModified(), System.currentTimeMillis()) + 10000);
		// The atomic replace means a reader sees either the old file or the complete new one,
		// never a partly written file.
		Files.move(next.toPath(), ASSET_DATA.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	/** Writes the sample data back and waits for its assessment. */
	private void restoreSampleData() throws Exception
	{
		// Taken before the write, so the wait below needs the restore's own assessment.
		long changed = m_assessmentService.findMostRecentAssessment().getID();
		try (InputStream sample = AppTestSupport.class.getResourceAsStream("/asset-data-sample.json"))
		{
			writeAssetData(StreamUtils.copyToByteArray(sample));
		}
		awaitNewAssessment(changed);
	}

	/** Waits (at most 30 s) for a closed assessment newer than the given one, with none queued or running. */
	private IAssessment awaitNewAssessment(long afterId) throws InterruptedException
	{
		// 300 polls at 100 ms each give the 30 s limit.
		for (int i = 0; i < 300; i++)
		{
			IAssessment assessment = m_assessmentService.findMostRecentAssessment();
			// All three must hold together: a newer ID, an empty executor and no active assessment
			// in the service.
			if (assessment != null && assessment.getID() > afterId && m_executor.getAssessmentStatuses().isEmpty()
					&& m_assessmentService.findActiveAssessments().isEmpty())
			{
				return assessment;
			}
			Thread.sleep(100);
		}
		fail("No new assessment after " + afterId);
		// fail throws, so this line is never reached; the method must still end in a return.
		return null;
	}

	/** Waits (at most 10 s) for the asset's saved grade. */
	private void awaitScore(UUID asset, double score) throws InterruptedException
	{
		// A set of one, because the repository looks scores up by a collection of UUIDs.
		Set<UUID> assets = new HashSet<UUID>(Arrays.asList(asset));
		Double saved = null;
		for (int i = 0; i < 100; i++)
		{
			// Takes the first saved score for the asset; next() throws if the asset has no score
			// row at all.
			saved = m_assetScoreRepository.findByAssetUuidIn(assets).iterator().next().getRiskScore();
			if (Math.abs(saved - score) < 1e-9)
			{
				return;
			}
			Thread.sleep(100);
		}
		// After 10 s this fails with the last value seen, so the message shows how far off it was.
		assertEquals(score, saved, 1e-9);
	}

	/**
	 * Returns the state of the first finding with the given configuration name, and fails if the
	 * asset has none.
	 */
	private static ConfigurationStates state(AssessmentContext context, UUID asset, String configuration)
	{
		for (IConfigurationFinding finding : context.findByAsset(asset))
		{
			if (finding.getConfigurationName().equals(configuration))
			{
				return finding.getState();
			}
		}
		fail(configuration + " not found");
		return null;
	}
}
