/*
 * Builds or retrieves ICoverageSummaries for configurations and controls. Creation takes an
 * AssessmentContext or a collection of configuration findings. Retrieval takes either no argument
 * or a Date.
 */
package com.belbeno.threat.service;

import com.belbeno.coveragecalc.spi.coverage.ICoverageSummaries;
import com.belbeno.threat.model.IConfigurationFinding;

import java.util.Collection;
import java.util.Date;

public interface ICoverageSummaryService {

    ICoverageSummaries createConfigurationCoverageSummary(AssessmentContext context);

    ICoverageSummaries getConfigurationCoverageSummary();

    ICoverageSummaries getConfigurationCoverageSummary(Date date);

    ICoverageSummaries createControlCoverageSummary(AssessmentContext context);
    ICoverageSummaries createConfigurationCoverageSummary(Collection<? extends IConfigurationFinding> findings);
}
