/*
 * Stores extra assessments in June 1980 straight through the repositories, each optionally with
 * fw_enabled findings on the three sample desktops. It then checks the trend endpoints and the
 * repository and service lookups against them. Every saved finding, group and assessment is
 * collected in the lists below, and deleteStored removes them after each test, so the sample's own
 * data is all that remains. Because 1980 is older than anything the app creates, the stored rows
 * sit before the sample's assessment in every date-based lookup.
 */
package com.belbeno.threat.web;

import static com.belbeno.threat.model.ConfigurationStates.FALSE;
import static com.belbeno.threat.model.ConfigurationStates.NOT_APPLICABLE;
import static com.belbeno.threat.model.ConfigurationStates.TRUE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.belbeno.threat.model.Assessment;
import com.belbeno.threat.model.ConfigurationFinding;
import com.belbeno.threat.model.ConfigurationStates;
import com.belbeno.threat.model.FindingsGroup;
import com.belbeno.threat.model.IAssessment;
import com.belbeno.threat.repository.AssessmentRepository;
import com.belbeno.threat.repository.ConfigurationFindingRepository;
import com.belbeno.threat.repository.FindingsGroupRepository;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.util.NestedServletException;

/**
 * Job 21 (trends) and the daily, first, most recent and preceding-day assessment lookups it rests
 * on. Earlier assessments are stored in 1980, older than any the app makes, and deleted after each
 * test.
 */
public class TrendTest extends AppTestSupport
{
	/** The sample's Windows desktops FIN-WS-01, FIN-WS-02 and BR-WS-07. */
	private static final UUID[] DESKTOPS = { UUID.fromString("6f1c2a10-0001-4b6e-9a51-2c1f00000001"),
			UUID.fromString("6f1c2a10-0002-4b6e-9a51-2c1f00000002"), UUID.fromString("6f1c2a10-0003-4b6e-9a51-2c1f00000003") };

	@Autowired
	private AssessmentRepository m_assessmentRepository;

	@Autowired
	private ConfigurationFindingRepository m_findingRepository;

	@Autowired
	private FindingsGroupRepository m_groupRepository;

	/**
	 * These lists hold what store saved, for deletion after the test. For assessments it is the
	 * instance returned by the second save.
	 */
	private final List<Assessment> m_assessments = new ArrayList<Assessment>();
	private final List<ConfigurationFinding> m_findings = new ArrayList<ConfigurationFinding>();
	private final List<FindingsGroup> m_groups = new ArrayList<FindingsGroup>();

	/**
	 * Findings and groups, which carry an assessment's ID, are removed before the assessments
	 * themselves.
	 */
	@After
	public void deleteStored()
	{
		m_findingRepository.delete(m_findings);
		m_groupRepository.delete(m_groups);
		m_assessmentRepository.delete(m_assessments);
	}

	@Test
	public void trendsGivePointsOverDailyAssessments() throws Exception
	{
		Assessment june2 = store(june(2, 12), false, FALSE, FALSE, FALSE);
		// The 09:00 assessment is shadowed by the 18:00 one on the same day, because daily points
		// keep only the last assessment of each day. Its all-TRUE states must not appear, which is
		// why dates skips it.
		store(june(3, 9), false, TRUE, TRUE, TRUE);
		Assessment june3 = store(june(3, 18), false, TRUE, FALSE, NOT_APPLICABLE);
		Assessment june5 = store(june(5, 12), false, TRUE, TRUE, TRUE);
		List<Long> dates = times(june2, june3, june5);
		Session session = signInWithAllSites();

		// A range of June 3 widens to the preceding day's assessment and the next one after it.
		String range = "&startDate=" + june(3, 0).getTime() + "&endDate=" + june(3, 23).getTime();
		JsonNode coverage = getJson(session, "/trends/byConfiguration?configName=fw_enabled" + range);
		assertEquals(dates, dates(coverage.get("covered")));
		// NOT_APPLICABLE counts as neither covered nor uncovered. On June 3 that gives 1 covered
		// and 1 uncovered, and percentage = 1 / (1 + 1) = 50. June 2 gives 0 / 3 = 0, and June 5
		// gives 3 / 3 = 100.
		assertEquals(Arrays.asList(0.0, 1.0, 3.0), values(coverage.get("covered")));
		assertEquals(Arrays.asList(3.0, 1.0, 0.0), values(coverage.get("uncovered")));
		assertEquals(Arrays.asList(0.0, 50.0, 100.0), values(coverage.get("percentage")));

		JsonNode threat = getJson(session, "/trends/byThreat?threatName=desktop" + range);
		assertEquals(dates, dates(threat.get("grades")));
		// The June 3 grade is likewise 10 * 1/2 = 5 once the NOT_APPLICABLE finding is left out.
		// All three desktops are still counted as assets on each day.
		assertEquals(Arrays.asList(0.0, 5.0, 10.0), values(threat.get("grades")));
		assertEquals(Arrays.asList(3.0, 3.0, 3.0), values(threat.get("assets")));

		// Without dates: every day up to now, ending with the sample's own grade.
		JsonNode grades = getJson(session, "/trends/byThreat?threatName=desktop").get("grades");
		// Three June 1980 days plus the sample's day gives four points.
		assertEquals(4, grades.size());
		assertEquals(m_assessmentService.findMostRecentAssessment().getAssessmentTime().getTime(), grades.get(3).get("date").asLong());
		// Trend values are not floored: 19 / 3 = 6.333 stays as it is.
		assertEquals(19 / 3.0, grades.get(3).get("value").asDouble(), 1e-9);
		// A vector's trend grades the vector: network_attack 10 * (2/3 + 1/2) / 2.
		grades = getJson(session, "/trends/byThreat?threatName=desktop&threatVectorName=network_attack").get("grades");
		// 35 / 6.0 = 5.833, where /threat/getThreatVectors.json reports the floored grade 5.
		assertEquals(35 / 6.0, grades.get(3).get("value").asDouble(), 1e-9);
	}

	@Test
	public void trendDatesMustBeBothOrNeitherAndInOrder() throws Exception
	{
		Session session = signInWithAllSites();
		// Only a start, only an end, or a start after the end must each be refused with
		// IllegalArgumentException.
		assertRefused(session, "/trends/byThreat?threatName=desktop&startDate=1000");
		assertRefused(session, "/trends/byConfiguration?configName=fw_enabled&endDate=1000");
		assertRefused(session, "/trends/byThreat?threatName=desktop&startDate=2000&endDate=1000");
		// Equal dates are allowed; with no assessment in range the end moves to the next one.
		JsonNode grades = getJson(session, "/trends/byThreat?threatName=desktop&startDate=1000&endDate=1000").get("grades");
		assertEquals(1, grades.size());
		assertEquals(m_assessmentService.findMostRecentAssessment().getAssessmentTime().getTime(), grades.get(0).get("date").asLong());
	}

	@Test
	public void lookupsSkipRunningAssessmentsAndGoByDay() throws Exception
	{
		// Running assessments are placed at the edges, on June 9, June 12 at 10:00 and now, so
		// that each lookup below must skip them.
		store(june(9, 12), true);
		Assessment morning = store(june(10, 9), false);
		Assessment evening = store(june(10, 17), false);
		Assessment later = store(june(12, 8), false);
		store(june(12, 10), true);
		Assessment runningNow = store(new Date(), true);

		// June 10 09:00 counts as first because the earlier June 9 one is still assessing.
		assertEquals(morning.getID(), m_assessmentRepository.findFirstAssessment().getID());
		Assessment mostRecent = m_assessmentRepository.findMostRecentAssessment();
		assertFalse(mostRecent.isAssessing());
		// The most recent completed assessment is the sample's. It falls after every 1980 one and
		// before runningNow, which is skipped as still running.
		assertTrue(mostRecent.getAssessmentTime().after(later.getAssessmentTime())
				&& mostRecent.getAssessmentTime().before(runningNow.getAssessmentTime()));

		// Preceding day: the last one before the input's day, however many days back.
		assertEquals(evening.getID(), m_assessmentRepository.findMostRecentAssessmentFromPrecedingDay(later).getID());
		// From evening nothing qualifies: morning is on the same day and June 9's assessment is
		// still running.
		assertNull(m_assessmentRepository.findMostRecentAssessmentFromPrecedingDay(evening));

		// Last by date: the bound is inclusive.
		assertEquals(evening.getID(), m_assessmentRepository.findLastAssessmentByDate(evening.getAssessmentTime()).getID());
		// One millisecond before evening excludes it, leaving morning.
		assertEquals(morning.getID(), m_assessmentRepository.findLastAssessmentByDate(new Date(evening.getAssessmentTime().getTime() - 1)).getID());
		// At June 12 12:00 the 10:00 one is still running, so later at 08:00 is the last completed
		// one.
		assertEquals(later.getID(), m_assessmentRepository.findLastAssessmentByDate(june(12, 12)).getID());
		// At June 10 08:00 only the running June 9 assessment is earlier, so the result is null.
		assertNull(m_assessmentRepository.findLastAssessmentByDate(june(10, 8)));

		// Daily: the last completed assessment of each day in the range, by whole days.
		assertEquals(times(evening, later), times(m_assessmentService.findDailyAssessments(june(9, 0), june(12, 0))));
		// Equal start and end dates still take in the whole day.
		assertEquals(times(evening), times(m_assessmentService.findDailyAssessments(june(10, 0), june(10, 0))));
		assertEquals(times(), times(m_assessmentService.findDailyAssessments(june(11, 0), june(11, 23))));
	}

	/**
	 * fail throws AssertionError, which the catch does not take, so a request that was answered
	 * still fails the test. MockMvc rethrows the handler's exception wrapped in
	 * NestedServletException, so the cause is checked.
	 */
	private void assertRefused(Session session, String url) throws Exception
	{
		try
		{
			m_mvc.perform(get(url).with(session));
			fail(url + " was answered");
		}
		catch (NestedServletException e)
		{
			assertTrue(e.getCause() instanceof IllegalArgumentException);
		}
	}

	/**
	 * Stores an assessment with the given time; with states, also findings for the configuration
	 * fw_enabled on the three desktops, as the app stores them (the findings ID is the group ID).
	 */
	private Assessment store(Date time, boolean assessing, ConfigurationStates... states)
	{
		// The first save assigns the ID; the group ID is then set to it and saved again. The list
		// entry is replaced with the second save's result, so deletion uses the latest instance.
		Assessment assessment = m_assessmentRepository.save(new Assessment.AssessmentBuilder().assessmentTime(time).assessing(assessing).build());
		m_assessments.add(assessment);
		assessment.setGroupID(assessment.getID());
		assessment = m_assessmentRepository.save(assessment);
		m_assessments.set(m_assessments.size() - 1, assessment);
		// States pair with DESKTOPS by index, so at most three may be given. Each state yields one
		// finding and one group, both keyed by the assessment's ID.
		for (int i = 0; i < states.length; i++)
		{
			m_findings.add(m_findingRepository.save(new ConfigurationFinding.ConfigurationFindingBuilder().assetID(DESKTOPS[i])
					.configurationName("fw_enabled").findingsID(assessment.getID()).state(states[i]).build()));
			m_groups.add(m_groupRepository.save(new FindingsGroup.FindingsGroupBuilder().groupID(assessment.getID())
					.assetID(DESKTOPS[i]).findingsID(assessment.getID()).build()));
		}
		return assessment;
	}

	/** A time in June 1980, in the default time zone, as the app counts days. */
	private static Date june(int day, int hour)
	{
		// clear() zeroes every field first, so minutes, seconds and milliseconds are 0 and the
		// same arguments always give the same instant. Calendar.JUNE is the zero-based month
		// constant.
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(1980, Calendar.JUNE, day, hour, 0);
		return calendar.getTime();
	}

	private static List<Long> times(IAssessment... assessments)
	{
		return times(Arrays.asList(assessments));
	}

	/**
	 * Collects epoch milliseconds in iteration order, so expected and actual lists compare with
	 * assertEquals.
	 */
	private static List<Long> times(Iterable<? extends IAssessment> assessments)
	{
		List<Long> times = new ArrayList<Long>();
		for (IAssessment assessment : assessments)
		{
			times.add(assessment.getAssessmentTime().getTime());
		}
		return times;
	}

	/**
	 * Reads each trend point's date in served order; used to check which assessments the points
	 * came from.
	 */
	private static List<Long> dates(JsonNode points)
	{
		List<Long> dates = new ArrayList<Long>();
		for (JsonNode point : points)
		{
			dates.add(point.get("date").asLong());
		}
		return dates;
	}

	/**
	 * Reads each point's value as a double, in served order, to compare with expected value lists.
	 */
	private static List<Double> values(JsonNode points)
	{
		List<Double> values = new ArrayList<Double>();
		for (JsonNode point : points)
		{
			values.add(point.get("value").asDouble());
		}
		return values;
	}
}
