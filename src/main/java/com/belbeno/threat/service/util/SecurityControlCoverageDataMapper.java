/*
 * Builds sorted sets of SecurityControlCoverage DTOs for security controls and their
 * configurations. Each DTO gets coverage figures from the most recent assessment context and a
 * previous percentage from the preceding day's context. The two public methods look up these
 * contexts through AssessmentService and ask ICoverageSummaryService for summaries, which are
 * looked up by name. They pass the summaries to private helpers, where populateCoverage matches
 * each DTO to a summary by its name. Controls nest their configurations as a sub-list re-sorted by
 * asset counts, while the top-level sets are ordered by actual percentage.
 */
package com.belbeno.threat.service.util;

import com.belbeno.controls.dto.SecurityControlCoverage;
import com.belbeno.coveragecalc.spi.coverage.ICoverageSummaries;
import com.belbeno.coveragecalc.spi.coverage.ICoverageSummary;
import com.belbeno.threat.model.IConfiguration;
import com.belbeno.threat.model.ISecurityControl;
import com.belbeno.threat.service.AssessmentContext;
import com.belbeno.threat.service.AssessmentService;
import com.belbeno.threat.service.ICoverageSummaryService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityControlCoverageDataMapper {
    public static Set<SecurityControlCoverage> mapSecurityConfigurations(Collection<IConfiguration> configurations,
                                                                         AssessmentService assessmentService,
                                                                         ICoverageSummaryService coverageSummaryService,
                                                                         Locale locale) {
        Objects.requireNonNull(configurations);
        Objects.requireNonNull(assessmentService);
        Objects.requireNonNull(coverageSummaryService);

        // Without a recent context both summaries stay null, so each DTO is still created but
        // populateCoverage leaves its coverage fields as created.
        AssessmentContext currCtx = assessmentService.findMostRecentContext();
        ICoverageSummaries currCoverages = null;
        ICoverageSummaries prevCoverages = null;

        if (currCtx != null) {
            currCoverages =  coverageSummaryService.createConfigurationCoverageSummary(currCtx);
            // The preceding day is looked up only when a current context exists, so with no
            // current context there is no previous percentage either.
            AssessmentContext prevCtx = assessmentService.findPrecedingDayContext(currCtx);

            if (prevCtx != null) {
                prevCoverages = coverageSummaryService.createConfigurationCoverageSummary(prevCtx);
            }
        }

        return mapSecurityConfigurations(configurations, currCoverages, prevCoverages, locale);
    }

    /**
     * Each control gets control-level figures, and its configurations get configuration-level
     * figures. Both come from summaries computed once here and reused for every control rather
     * than fetched per control.
     */
    public static Set<SecurityControlCoverage> mapSecurityControls(Collection<ISecurityControl> securityControls,
                                                                   AssessmentService assessmentService,
                                                                   ICoverageSummaryService coverageSummaryService,
                                                                   Locale locale) {
        Objects.requireNonNull(securityControls);
        Objects.requireNonNull(assessmentService);
        Objects.requireNonNull(coverageSummaryService);

        AssessmentContext currCtx = assessmentService.findMostRecentContext();
        ICoverageSummaries controlCoverages = null;
        ICoverageSummaries prevControlCoverages = null;
        ICoverageSummaries configurationCoverages = null;
        ICoverageSummaries prevConfigurationCoverages = null;

        if (currCtx != null) {
            controlCoverages = coverageSummaryService.createControlCoverageSummary(currCtx);
            configurationCoverages = coverageSummaryService.createConfigurationCoverageSummary(currCtx);
            AssessmentContext prevCtx = assessmentService.findPrecedingDayContext(currCtx);

            if (prevCtx != null) {
                prevControlCoverages = coverageSummaryService.createControlCoverageSummary(prevCtx);
                prevConfigurationCoverages = coverageSummaryService.createConfigurationCoverageSummary(prevCtx);
            }
        }

        Set<SecurityControlCoverage> controlCoverageSet = new TreeSet<>(new SecurityControlCoverageComparator());

        for (ISecurityControl control : securityControls) {
            try {
                SecurityControlCoverage controlCoverage = SecurityControlCoverage.createForSecurityControl(control.getName(), locale);
                // The name is set before populateCoverage because the summary lookup uses
                // getName().
                controlCoverage.setName(control.getName());
                populateCoverage(controlCoverage, controlCoverages, prevControlCoverages);

                // The helper returns configurations in percentage order. Copying them into a list
                // lets them be re-sorted by assets assessed, then by covered assets, both
                // descending.
                List<SecurityControlCoverage> configurationCoverageList = new ArrayList<>();
                configurationCoverageList.addAll(mapSecurityConfigurations(control.getConfigurations(),
                                                                           configurationCoverages,
                                                                           prevConfigurationCoverages,
                                                                           locale));
                Collections.sort(configurationCoverageList, SubSecurityControlComparator.getInstance());
                controlCoverage.setSubSecurityControlCoverageList(configurationCoverageList);

                controlCoverageSet.add(controlCoverage);
            }
            catch (IOException ioe)
            {
                // An IOException in the try block is logged and that control is left out of the
                // result, and the loop goes on with the rest.
                ms_logger.error("Security Control Coverage JSON parsing/mapping errors: " + ioe);
            }
        }

        return controlCoverageSet;
    }

    /**
     * Shared by both public methods. A null summaries argument leaves the matching fields unset on
     * every DTO, and empty configurations give an empty set.
     */
    private static Set<SecurityControlCoverage> mapSecurityConfigurations(Collection<IConfiguration> configurations,
                                                                          ICoverageSummaries currCoverages,
                                                                          ICoverageSummaries prevCoverages,
                                                                          Locale locale) {
        Set<SecurityControlCoverage> controlCoverageSet = new TreeSet<>(new SecurityControlCoverageComparator());

        for (IConfiguration configuration : configurations) {
            try {
                SecurityControlCoverage controlCoverage = SecurityControlCoverage.createForConfiguration(configuration.getName(), locale);
                controlCoverage.setName(configuration.getName());
                populateCoverage(controlCoverage, currCoverages, prevCoverages);
                controlCoverageSet.add(controlCoverage);
            }
            catch (IOException e)
            {
                ms_logger.error("Security Control Coverage JSON parsing/mapping errors: " + e);
            }
        }

        return controlCoverageSet;
    }

    /**
     * Copies figures from the summary whose key equals the DTO's name. Current and previous
     * summaries are handled independently, so a DTO can get a last percentage even when no current
     * summary matches its name.
     */
    private static void populateCoverage(SecurityControlCoverage controlInfo,
                                         ICoverageSummaries currentCoverage,
                                         ICoverageSummaries previousCoverage)
    {
        if (currentCoverage != null)
        {
            ICoverageSummary summary = currentCoverage.getSummary(controlInfo.getName());

            if (summary != null)
            {
                long totalAssets = summary.getTotal();

                // A summary with a zero total is ignored, leaving the percentage and counts as
                // created. For example, a total of 40 with 30 covered sets positive assets to 30
                // and total assessed to 40, with the actual percentage taken from the summary's
                // own getPercentageCovered.
                if (totalAssets != 0)
                {
                    controlInfo.setActualPercentage((int) summary.getPercentageCovered());
                    controlInfo.setPositiveAssetsForControl(summary.getCovered());
                    controlInfo.setTotalAssetsAssessed(summary.getTotal());
                }
            }
        }

        if (previousCoverage != null)
        {
            ICoverageSummary prevSummary = previousCoverage.getSummary(controlInfo.getName());

            if (prevSummary != null)
            {
                long totalAssets = prevSummary.getTotal();

                if (totalAssets != 0)
                {
                    // Only the percentage is kept from the previous day; its counts are not
                    // copied.
                    controlInfo.setLastPercentage((int) prevSummary.getPercentageCovered());
                }
            }
        }
    }

    /**
     * Orders by actual percentage, lowest first. Because compare never returns 0, a TreeSet using
     * it keeps every DTO added, including ones with equal percentages.
     */
    private static class SecurityControlCoverageComparator implements Comparator<SecurityControlCoverage>
    {
        @Override
        public int compare(SecurityControlCoverage o1, SecurityControlCoverage o2) {
            if (o1.getActualPercentage() > o2.getActualPercentage()) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Used by both mapping loops to record items skipped after an IOException.
     */
    private final static Logger ms_logger = LoggerFactory.getLogger(SecurityControlCoverageDataMapper.class);
}
