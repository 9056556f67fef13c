package com.belbeno.threat.service;

import com.belbeno.coveragecalc.spi.coverage.ICoverageSummary;
import com.belbeno.threat.model.IAssessment;
import com.belbeno.threat.model.IAssessmentSummary;
import com.belbeno.threat.model.IConfiguration;
import com.belbeno.threat.model.IConfigurationFinding;
import com.belbeno.threat.model.IThreat;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

/**
 * Provides a context within which you can read assessment data and adjust the assessment.
 *
 * See {@link AssessmentService#createNew()} and {@link AssessmentService#findLastContextByDate(java.util.Date)}
 *
 */
public interface AssessmentContext {
    /**
     * This is the assessment the context reads and adjusts, and the finder methods below are tied
     * to it.
     */
    IAssessment getAssessment();
    Collection<IConfigurationFinding> findByAsset(UUID assetId);
    Collection<IConfigurationFinding> findByConfiguration(String configuration);
    Collection<IConfiguration> findConfigurationsForAsset(UUID assetId);
    IAssessmentSummary findConfigurationAssessment(IConfiguration configuration);
    Collection<UUID> findAllAssets();
    /**
     * Takes the threat type enum rather than a single IThreat.
     */
    Collection<UUID> findAssetsByThreat(IThreat.Type threatType);
    /**
     * These are summaries from the coverage calculator SPI, not the model's own types.
     */
    Collection<ICoverageSummary> getCoverageSummaries();
    /**
     * Saves a collection of grades for assets.
     *
     * @param assetGrades Map of asset UUIDs to a double representing the grade.
     */
    void saveAssetGrades(Map<UUID, Double> assetGrades);
}
