/*
 * Builds time series of daily trend points over a date range: coverage of one configuration,
 * overall risk of one threat type, or risk of one threat vector. Each method checks that the named
 * entity exists, fetches the daily assessments between the two dates, resolves each one to its
 * assessment context, and asks the coverage-summary or calculator service for that day's figures.
 * One builder is reused across the loop, but every field is set again before each build, so a
 * point never carries values from an earlier day. Days with nothing to report add no point, so a
 * list can be shorter than the range or empty.
 */
package com.belbeno.threat.service.impl;

import com.belbeno.coveragecalc.spi.coverage.ICoverageSummaries;
import com.belbeno.coveragecalc.spi.coverage.ICoverageSummary;
import com.belbeno.coveragecalc.spi.results.IResults;
import com.belbeno.threat.model.Configuration;
import com.belbeno.threat.model.ConfigurationAssessment;
import com.belbeno.threat.model.CoverageTrendPoint;
import com.belbeno.threat.model.GradeTrendPoint;
import com.belbeno.threat.model.IAssessment;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.model.IThreatVector;
import com.belbeno.threat.model.Threat;
import com.belbeno.threat.model.ThreatAssessment;
import com.belbeno.threat.model.ThreatVector;
import com.belbeno.threat.model.ThreatVectorAssessment;
import com.belbeno.threat.repository.ConfigurationRepository;
import com.belbeno.threat.repository.ThreatRepository;
import com.belbeno.threat.repository.ThreatVectorRepository;
import com.belbeno.threat.service.AssessmentContext;
import com.belbeno.threat.service.AssessmentService;
import com.belbeno.threat.service.CalculatorService;
import com.belbeno.threat.service.ICoverageSummaryService;
import com.belbeno.threat.service.TrendService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(value = "threatTransactionManagerFactory", readOnly = true)
public class TrendServiceImpl implements TrendService {

    /**
     * The repository lookup only checks that the configuration exists. The summaries are then
     * looked up by the same name, so days whose summaries have no entry for it are skipped. Both
     * dates must be non-null; a name that matches nothing gives an empty list.
     */
    public List<CoverageTrendPoint> getCoverageTrends(String configuration, Date startDate, Date endDate) {
        Objects.requireNonNull(startDate);
        Objects.requireNonNull(endDate);
        ms_logger.debug("Received trend service call for configuration: {}", configuration);
        final List<CoverageTrendPoint> rval = new ArrayList<CoverageTrendPoint>();
        final Configuration cfg = m_configurationRepository.findByName(configuration);
        if (cfg == null) {
            ms_logger.warn("Found no configuration with name: {} ", configuration);
        } else {
            final Collection<IAssessment> assessments = m_assessmentService.findDailyAssessments(startDate, endDate);
            final ConfigurationAssessment.Builder builder = ConfigurationAssessment.builder();
            for (final IAssessment assessment : assessments) {
                final AssessmentContext ctx = m_assessmentService.findContextByAssessment(assessment);
                ICoverageSummaries summaries = m_coverageSummaryService.createConfigurationCoverageSummary(ctx);
                ICoverageSummary summary = summaries.getSummary(configuration);
                if (summary != null ) {
                    // The covered and total counts are cast to long for the builder. For 30
                    // covered out of 40 total assets, the point holds 30, 40 and the summary's own
                    // percentage.
                    builder.coveredAssetCount((long) summaries.getSummary(configuration).getCovered())
                        .totalAssetCount((long) summaries.getSummary(configuration).getTotal())
                        .coveredAssetPercentage(summaries.getSummary(configuration).getPercentageCovered());
                    builder.assessmentContext(ctx);
                    rval.add(new CoverageTrendPoint(builder.build()));

                }
            }
        }
        return rval;
    }

    /**
     * A missing threat or a null collection of assessments gives an empty list. The threat found
     * is used only as an existence check, and scores are computed from the type.
     */
    public List<GradeTrendPoint> getThreatTrends(IThreat.Type threatType, Date startDate, Date endDate ) {
        Objects.requireNonNull(startDate);
        Objects.requireNonNull(endDate);
        final List<GradeTrendPoint> rval = new ArrayList<GradeTrendPoint>();
        final Threat threat = m_threatRepository.findByName(threatType.getName());
        if (threat == null) {
            ms_logger.warn("Found no threat with name: " + threatType.getName());
        } else {
            final ThreatAssessment.Builder builder = ThreatAssessment.builder();
            final Collection<IAssessment> assessments = m_assessmentService.findDailyAssessments(startDate, endDate);
            if (assessments == null) {
                return rval;
            }
            for (final IAssessment assessment : assessments) {
                final AssessmentContext ctx = m_assessmentService.findContextByAssessment(assessment);
                Long assetCount = (long) ctx.findAssetsByThreat(threatType).size();
                // Days whose context has no assets exposed to the threat type get no point. With
                // three daily assessments where only the second has zero such assets, the list
                // holds two points.
                if (assetCount > 0) {
                    final IResults results = m_calculatorService.calculateOverallResults(ctx, threatType);
                    builder.riskScore(results.getScore()).totalAssetCount(assetCount);
                    builder.assessmentContext(ctx);
                    rval.add(new GradeTrendPoint(builder.build()));
                }
            }
        }
        return rval;
    }

    public List<GradeTrendPoint> getThreatVectorTrends(String threatVectorName, Date startDate, Date endDate) {
        // Maps the vector name to a threat type through getThreatType and reuses the threat-type
        // series. The name is therefore read as a threat type rather than looked up as a vector.
        return getThreatTrends(IThreat.Type.getThreatType(threatVectorName), startDate, endDate);
    }

    /**
     * With a threat type, the vector is searched only among that threat's vectors, so a name
     * belonging to another threat yields an empty list and a warning. Without a threat type, the
     * vector is looked up by name across all vectors.
     */
    public List<GradeTrendPoint> getThreatTrends(IThreat.Type threatType, String threatVectorName, Date startDate, Date endDate) {
        Objects.requireNonNull(startDate);
        Objects.requireNonNull(endDate);
        final List<GradeTrendPoint> rval = new ArrayList<GradeTrendPoint>();
        final IThreatVector threatVector;
        if (threatType == null) {
            threatVector = m_threatVectorRepository.findByName(threatVectorName);
        } else {
            final Threat threat = m_threatRepository.findByName(threatType.getName());
            if (threat == null) {
                ms_logger.warn("Found no threat with name: " + threatType.getName());
                return rval;
            } else {
                threatVector = threat.getThreatVector(threatVectorName);
                if (threatVector == null) {
                    ms_logger.warn("Found no threatVector in threat " + threatType.getName() + " with name: " + threatVectorName);
                    return rval;
                }
            }
        }

        // ThreatVector is the only accepted implementation. Any other IThreatVector ends in
        // IllegalStateException; a vector not found by name gives an empty list.
        if (threatVector instanceof ThreatVector) {
            final ThreatVectorAssessment.Builder builder = ThreatVectorAssessment.builder();
            final Collection<IAssessment> assessments = m_assessmentService.findDailyAssessments(startDate, endDate);
            // With no threat type given, the assets counted are those of the vector's threat.
            final IThreat.Type vectorThreatType = threatType != null ? threatType : threatVector.getThreats().iterator().next().getType();
            for (final IAssessment assessment : assessments) {
                final AssessmentContext ctx = m_assessmentService.findContextByAssessment(assessment);
                Long assetCount = (long) ctx.findAssetsByThreat(vectorThreatType).size();
                if (assetCount > 0) {
                    // Scores only the given vector in that day's context, unlike the overall
                    // per-threat results used by the threat-type series.
                    final IResults results = m_calculatorService.calculateResultsByThreatVector(ctx, threatVector);
                    final Double vectorScore = results.getScore();
                    // A day with assets but no vector score is left out, rather than recorded as a
                    // point without a value.
                    if (vectorScore != null) {
                        builder.riskScore(vectorScore).totalAssetCount(assetCount);
                        builder.assessmentContext(ctx);
                        rval.add(new GradeTrendPoint(builder.build()));
                    }
                }
            }
        } else if (threatVector != null) {
            throw new IllegalStateException("IThreatVector has a new subclass and this needs to be addressed");
        }
        return rval;
    }

    /**
     * Supplies both the daily assessments for a range and the context that each assessment
     * resolves to.
     */
    @Autowired
    private AssessmentService m_assessmentService;

    @Autowired
    private ICoverageSummaryService m_coverageSummaryService;

    @Autowired
    private CalculatorService m_calculatorService;

    @Autowired
    private ConfigurationRepository m_configurationRepository;

    @Autowired
    private ThreatVectorRepository m_threatVectorRepository;

    @Autowired
    private ThreatRepository m_threatRepository;

    private static Logger ms_logger = LoggerFactory.getLogger(TrendServiceImpl.class);
}
