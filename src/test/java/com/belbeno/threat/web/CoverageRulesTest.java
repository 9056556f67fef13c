/*
 * Checks the calculator, threat and guidance services against fractions worked out by hand. The
 * services are called through inSession, which binds a request carrying the session's HTTP session
 * to the thread, so they read that session's filters. Per-asset grades are polled afterwards. The
 * second test narrows the session to one tag before calculating. The band test needs no session.
 */
package com.belbeno.threat.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.belbeno.controls.dto.Grade;
import com.belbeno.coveragecalc.spi.results.IResults;
import com.belbeno.threat.model.Coverage;
import com.belbeno.threat.model.IConfiguration;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.service.CalculatorService;
import com.belbeno.threat.service.GuidanceService;
import com.belbeno.threat.service.ThreatService;
import com.belbeno.threat.service.ThreatVectorService;

import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The scoring rules the grades, guidance and coverage rest on, as the app's services apply the
 * coverage calculator: control and configuration weights, members without coverage data left out,
 * deltas adding up to 10, and the grade and coverage bands. The services read the scope of the
 * signed-in session, so they are called within it.
 */
public class CoverageRulesTest extends AppTestSupport
{
	private static final String FIN_WS_01 = "6f1c2a10-0001-4b6e-9a51-2c1f00000001";
	private static final String FIN_WS_02 = "6f1c2a10-0002-4b6e-9a51-2c1f00000002";
	private static final String BR_WS_07 = "6f1c2a10-0003-4b6e-9a51-2c1f00000003";

	@Autowired
	private CalculatorService m_calculatorService;

	@Autowired
	private ThreatService m_threatService;

	@Autowired
	private ThreatVectorService m_threatVectorService;

	@Autowired
	private GuidanceService m_guidanceService;

	@Test
	public void weightsSetTheScoresAndDeltasAddUpToTen() throws Exception
	{
		Session session = signInWithAllSites();
		inSession(session, () -> {
			// antivirus weighs 2 among the desktop controls, av_installed 2 within antivirus:
			// antivirus (2 * 2/3 + 1/2) / 3 = 11/18, app_control 7/9, firewall 2/3, account_control 1/2.
			IResults desktop = m_calculatorService.calculateOverallResults(null, IThreat.Type.DESKTOP);
			// The denominator 5 is the control weights, antivirus 2 plus three controls at 1. That
			// gives (22/18 + 7/9 + 2/3 + 1/2) / 5 ≈ 0.633, so the score is about 6.33.
			assertEquals(10 * (2 * 11.0 / 18 + 7.0 / 9 + 2.0 / 3 + 1.0 / 2) / 5, desktop.getScore(), 0.001);
			assertEquals(10 * 11.0 / 18, desktop.getGroupScore("antivirus").getScore(), 0.001);
			// The points av_installed can still add: 10 times antivirus's share 2/5, times its
			// share 2/3 within antivirus, times its uncovered third, which is about 0.89.
			assertEquals(10 * 2.0 / 5 * 2.0 / 3 * 1.0 / 3, desktop.getMemberScore("av_installed").getDelta(), 0.001);
			// firewall's share is 1/5 and fw_enabled has 1/3 uncovered, giving about 0.67.
			assertEquals(10 * 1.0 / 5 * 1.0 / 3, desktop.getMemberScore("fw_enabled").getDelta(), 0.001);
			// Fully covered: nothing to gain.
			assertEquals(0.0, desktop.getMemberScore("uac_enabled").getDelta(), 0.0);
			// The score and all configuration deltas together make up the full 10.
			assertEquals(10.0, desktop.getScore() + deltas(desktop, "desktop"), 0.001);
			assertEquals(6, m_threatService.getThreat(IThreat.Type.DESKTOP, Locale.ENGLISH).getGrade());

			IResults malware = m_calculatorService.calculateResultsByThreatVector(null, m_threatVectorService.findByName("malware"));
			// The malware vector holds only antivirus and app_control, so the weights sum to 3.
			assertEquals(10 * (2 * 11.0 / 18 + 7.0 / 9) / 3, malware.getScore(), 0.001);
			// Within the vector, antivirus's share rises to 2/3.
			assertEquals(10 * 2.0 / 3 * 2.0 / 3 * 1.0 / 3, malware.getMemberScore("av_installed").getDelta(), 0.001);

			IResults server = m_calculatorService.calculateOverallResults(null, IThreat.Type.SERVER);
			// Four server controls of equal weight.
			assertEquals(10 * (2.0 / 3 + 1.0 / 2 + 1.0 / 2 + 1.0 / 2) / 4, server.getScore(), 0.001);
			assertEquals(10.0, server.getScore() + deltas(server, "server"), 0.001);
			return null;
		});

		// Each asset scored alone: FIN-WS-01's smartscreen_on is NOT_APPLICABLE and left out of
		// app_control (1/2), av_installed outweighs its stale signatures (2/3):
		// 10 * (2 * 2/3 + 1/2 + 1 + 1/2) / 5. BR-WS-07 covers nothing it is scored on.
		awaitAssetScore(FIN_WS_01, 10 * (2 * 2.0 / 3 + 1.0 / 2 + 1 + 1.0 / 2) / 5);
		awaitAssetScore(FIN_WS_02, 10.0);
		awaitAssetScore(BR_WS_07, 0.0);
	}

	@Test
	public void membersWithoutCoverageDataAreLeftOut() throws Exception
	{
		// Only FIN-WS-01 carries the PCI tag: smartscreen_on is NOT_APPLICABLE on every desktop in
		// scope, and no server is in scope, so server configurations have no findings at all.
		Session session = signInWithAllSites();
		m_mvc.perform(post("/preferences/filter_selection/filters").with(session).contentType("application/json")
				.content("{\"selectAllSiteFilter\":true,\"customTagFilter\":[{\"id\":4,\"name\":\"PCI\",\"selected\":true}],\"save\":false}"))
				.andExpect(status().isOk());
		inSession(session, () -> {
			IResults desktop = m_calculatorService.calculateOverallResults(null, IThreat.Type.DESKTOP);
			// No asset in scope has coverage data for smartscreen_on, so it counts no assets and
			// has no delta.
			assertEquals(0, desktop.getMemberScore("smartscreen_on").getTotalAssets());
			assertEquals(0.0, desktop.getMemberScore("smartscreen_on").getDelta(), 0.0);
			// app_control: autorun_disabled 0 and uac_enabled 1, not a third member at 0.
			assertEquals(5.0, desktop.getGroupScore("app_control").getScore(), 0.001);
			// Only FIN-WS-01 is in scope, so the desktop score equals that asset's own grade.
			assertEquals(10 * (2 * 2.0 / 3 + 1.0 / 2 + 1 + 1.0 / 2) / 5, desktop.getScore(), 0.001);
			assertEquals(10.0, desktop.getScore() + deltas(desktop, "desktop"), 0.001);

			IResults server = m_calculatorService.calculateOverallResults(null, IThreat.Type.SERVER);
			// No server is in scope, so the score, the deltas and the grade are all 0, and there
			// is no guidance.
			assertEquals(0.0, server.getScore(), 0.0);
			assertEquals(0.0, deltas(server, "server"), 0.0);
			assertEquals(0, m_threatService.getThreat(IThreat.Type.SERVER, Locale.ENGLISH).getGrade());
			assertTrue(m_guidanceService.getGuidances(IThreat.Type.SERVER, null, null, null, null, Locale.ENGLISH).isEmpty());
			return null;
		});
	}

	@Test
	public void gradeAndCoverageBands()
	{
		// Only whole scores are checked: below 5 is POOR, 5 to 7 SATISFACTORY, 8 and up GOOD.
		assertEquals(Grade.POOR, Grade.getGradeForScore(-1));
		assertEquals(Grade.POOR, Grade.getGradeForScore(4));
		assertEquals(Grade.SATISFACTORY, Grade.getGradeForScore(5));
		assertEquals(Grade.SATISFACTORY, Grade.getGradeForScore(7));
		assertEquals(Grade.GOOD, Grade.getGradeForScore(8));
		assertEquals(Grade.GOOD, Grade.getGradeForScore(10));

		// Percentages below 0, above 100 or NaN are UNKNOWN. 0 up to 50 is POOR, 50 up to 75
		// SATISFACTORY, and 75 to 100 GOOD.
		assertEquals(Coverage.UNKNOWN, Coverage.getCoverageForPercentage(-1));
		assertEquals(Coverage.POOR, Coverage.getCoverageForPercentage(0));
		assertEquals(Coverage.POOR, Coverage.getCoverageForPercentage(49.9));
		assertEquals(Coverage.SATISFACTORY, Coverage.getCoverageForPercentage(50));
		assertEquals(Coverage.SATISFACTORY, Coverage.getCoverageForPercentage(74.9));
		assertEquals(Coverage.GOOD, Coverage.getCoverageForPercentage(75));
		assertEquals(Coverage.GOOD, Coverage.getCoverageForPercentage(100));
		assertEquals(Coverage.UNKNOWN, Coverage.getCoverageForPercentage(100.1));
		assertEquals(Coverage.UNKNOWN, Coverage.getCoverageForPercentage(Double.NaN));
	}

	/** The sum of the deltas of the threat's configurations. */
	private double deltas(IResults results, String threatName)
	{
		Collection<IConfiguration> configurations = m_threatService.findConfigurationsForName(threatName);
		// Ensures a sum of 0 means no deltas, not an empty list of configurations.
		assertTrue(configurations.size() >= 6);
		double rval = 0;
		for (IConfiguration configuration : configurations)
		{
			rval += results.getMemberScore(configuration.getName()).getDelta();
		}
		return rval;
	}

	/** Runs the call as a request of the session, whose scope the services read. */
	private <T> T inSession(Session session, Callable<T> call) throws Exception
	{
		// Keeps the thread's earlier binding so the finally block can put it back.
		RequestAttributes previous = RequestContextHolder.getRequestAttributes();
		MockHttpServletRequest request = new MockHttpServletRequest(m_context.getServletContext());
		request.setSession(session.m_session);
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		try
		{
			return call.call();
		}
		finally
		{
			// Restored even when the call throws, so later code on this thread does not see the
			// mock request.
			RequestContextHolder.setRequestAttributes(previous);
		}
	}
}
