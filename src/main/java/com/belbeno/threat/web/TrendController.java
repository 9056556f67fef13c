package com.belbeno.threat.web;

import com.belbeno.controls.dto.CoverageTrend;
import com.belbeno.controls.dto.GradeTrend;
import com.belbeno.threat.model.CoverageData;
import com.belbeno.threat.model.CoverageTrendPoint;
import com.belbeno.threat.model.GradeTrendPoint;
import com.belbeno.threat.model.IAssessment;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.service.AssessmentService;
import com.belbeno.threat.service.TrendService;
import com.belbeno.util.time.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Serves coverage and grade trends under /trends. Dates are epoch milliseconds.
 */
@Controller
@RequestMapping("/trends")
public class TrendController {

  @RequestMapping(value = "/byConfiguration", method = RequestMethod.GET)
  public @ResponseBody
  CoverageTrend byConfiguration(@RequestParam(required = true) String configName,
      @RequestParam(required = false) Long startDate, @RequestParam(required = false) Long endDate) {

    CoverageTrend rval = new CoverageTrend();
    ms_logger.debug("Received call for trend data by configuration for config: " + configName);
    // Both dates or neither must be given. The range may be widened to reach neighbouring
    // assessments.
    Date[] dates = validateDates(startDate, endDate);
    List<CoverageTrendPoint> coverageTrends = m_trendSvc.getCoverageTrends(configName, dates[0], dates[1]);

    for (CoverageTrendPoint ctp : coverageTrends) {
      // If our coverage is nothing, then we either have never tried
      // assessing a
      // configuration here, or we have tried and there are no results
      // (should be rare)
      if (ctp.getCoverage().getTotal() == 0) {
        // A point with zero total is reported as 100 percent coverage with zero counts, at the
        // same date. The original point is left unchanged.
        CoverageData data = new CoverageData(0L, 0L, 100D);
        CoverageTrendPoint tp = new CoverageTrendPoint(ctp.getDate(), data);
        rval.addPoint(tp);
      } else {
        rval.addPoint(ctp);
      }
    }

    return rval;
  }

  @RequestMapping(value = "/byThreat", method = RequestMethod.GET)
  public @ResponseBody
  GradeTrend byThreat(@RequestParam(required = true) String threatName,
      @RequestParam(required = false) String threatVectorName, @RequestParam(required = false) Long startDate,
      @RequestParam(required = false) Long endDate) {
    GradeTrend rval = new GradeTrend();
    ms_logger
        .debug("Getting threat trends for: " + threatName
            + (threatVectorName != null ? " with threatVector: " + threatVectorName : ""));
    // We want to get a series of points, so we need to calculate the
    // coverage
    // at a point in time and the security score at the time
    // threat name is mandatory
    List<GradeTrendPoint> gradeTrend;
    Date[] dates = validateDates(startDate, endDate);
    // A null or empty vector name gives the trend for the whole threat.
    if (threatVectorName == null || threatVectorName.isEmpty()) {
      gradeTrend = m_trendSvc.getThreatTrends(IThreat.Type.getThreatType(threatName), dates[0], dates[1]);
    } else {
      gradeTrend = m_trendSvc.getThreatTrends(IThreat.Type.getThreatType(threatName),
          threatVectorName, dates[0], dates[1]);
    }

    for (GradeTrendPoint gtp : gradeTrend) {
      // If our coverage is nothing, then we either have never tried
      // assessing a
      // configuration here, or we have tried and there are no results
      // (should be rare)
      if (gtp.getCoverage().getTotal() == 0) {
        // This is the same substitution as for configurations, but it keeps the point's grade.
        CoverageData data = new CoverageData(0L, 0L, 100D);
        GradeTrendPoint tp = new GradeTrendPoint(gtp.getDate(), data, gtp.getGrade());
        rval.addPoint(tp);
      } else {
        rval.addPoint(gtp);
      }
    }

    return rval;

  }

  /**
   * Returns {start, end}. If only one date is given, this throws IllegalArgumentException. With no
   * dates the range runs from the epoch to now. Equal dates are allowed.
   */
  private Date[] validateDates(Long startDate, Long endDate) {
    if ((startDate == null && endDate != null) || (startDate != null && endDate == null)) {
      throw new IllegalArgumentException("Invalid Parameters to generate trend");
    }
    if (startDate == null) {
      return new Date[] { new Date(0L), DateUtils.now() };
    }

    Date sDate = new Date(startDate);
    Date eDate = new Date(endDate);
    if (sDate.after(eDate)) {
      throw new IllegalArgumentException("Invalid Parameters to generate trend: endDate = " + eDate + " is before startDate = " + sDate);
    }

    // The result is copied into a list so the first returned assessment can be read by index.
    List<IAssessment> assessments = new ArrayList<IAssessment>(m_assessmentService.findDailyAssessments(sDate, eDate));
    Set<Long> assessmentIds = new HashSet<Long>();
    IAssessment endAssessment = null;

    // When there's no assessment in this interval, we may have already assessed the interval
    // and didn't have any results yet.  If this is the case, we'll grab the most recent assessment
    // we perform from the last date we assessed and cap it at the endDate.

    for (IAssessment assessment : assessments) {
      // These IDs let the search after the range skip assessments already inside it.
      assessmentIds.add(assessment.getID());
    }

    List<IAssessment> newerAssessments = new ArrayList<IAssessment>(m_assessmentService.findDailyAssessments(eDate, DateUtils.now()));

    for (IAssessment assessment : newerAssessments) {
      // Only the first qualifying assessment, in the order the service returns them, moves the
      // end. For example, with a range of 1000 to 2000 and a newer assessment at 2500, eDate
      // becomes 2500.
      if (assessment.getAssessmentTime().after(eDate) && !assessmentIds.contains(assessment.getID())) {
        eDate = assessment.getAssessmentTime();
        endAssessment = assessment;
        break;
      }
    }

    // If we have any assessments for the current grouping, we get the assessment before the first one in the set.  Otherwise
    // we need to use the endAssessment.
    if (!assessments.isEmpty()) {
      // The start moves back to the assessment of the preceding day, if there is one, so the trend
      // includes a point before the first one in range.
      IAssessment additional = m_assessmentService.findPrecedingDayAssessment(assessments.get(0));
      if (additional != null) {
        sDate = additional.getAssessmentTime();
      }
    } else if (endAssessment != null) {
      // With no assessments in range, the start is taken from the day before the moved end
      // instead. If neither case applies, sDate stays as requested.
      IAssessment additional = m_assessmentService.findPrecedingDayAssessment(endAssessment);
      if (additional != null) {
        sDate = additional.getAssessmentTime();
      }
    }

    return new Date[] { sDate, eDate };
  }

  /**
   * Injection members
   */
  private static Logger ms_logger = LoggerFactory.getLogger(TrendController.class);

  @Autowired
  private TrendService m_trendSvc;

  @Autowired
  private AssessmentService m_assessmentService;

}
