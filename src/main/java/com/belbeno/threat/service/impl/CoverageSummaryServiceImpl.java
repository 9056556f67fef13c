/*
 * Builds per-name coverage summaries (covered, uncovered and other counts) for an assessment and
 * caches them by scope and assessment ID. Configuration summaries come either from counting
 * finding states per configuration name or from the summaries an AssessmentContext already
 * carries. Control summaries map each security control's configurations to the assets whose
 * findings count as covered or not covered. The cached variants look up the DESKTOP scope, check a
 * two-level cache first, and register the result after computing it. As a scope lifecycle
 * listener, the service drops a scope's cached entries when that scope is invalidated.
 */
package com.belbeno.threat.service.impl;

import com.belbeno.coveragecalc.impl.DefaultCoverageSummaries;
import com.belbeno.coveragecalc.impl.DefaultCoverageSummary;
import com.belbeno.coveragecalc.spi.coverage.ICoverageSummaries;
import com.belbeno.coveragecalc.spi.coverage.ICoverageSummary;
import com.belbeno.threat.model.ConfigurationStates;
import com.belbeno.threat.model.IConfiguration;
import com.belbeno.threat.model.IConfigurationFinding;
import com.belbeno.threat.model.ISecurityControl;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.repository.ConfigurationFindingRepository;
import com.belbeno.threat.service.AssessmentContext;
import com.belbeno.threat.service.AssessmentService;
import com.belbeno.threat.service.ICoverageSummaryService;
import com.belbeno.threat.service.IScope;
import com.belbeno.threat.service.IScopeService;
import com.belbeno.threat.service.SecurityControlService;
import com.belbeno.threat.service.event.IScopeLifecycleListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional("threatTransactionManagerFactory")
public class CoverageSummaryServiceImpl implements ICoverageSummaryService, IScopeLifecycleListener {

    /**
     * Uses the most recent assessment context; when there is none, returns summaries built from
     * null rather than from an empty map.
     */
    public ICoverageSummaries getConfigurationCoverageSummary() {
        final AssessmentContext ctx = m_assessmentService.findMostRecentContext();
        if (ctx == null) {
            return new DefaultCoverageSummaries(null);
        } else {
            return createConfigurationCoverageSummary(ctx);
        }
    }

    /**
     * Works like the no-argument version but picks the last context found for the given date.
     */
    public ICoverageSummaries getConfigurationCoverageSummary(final Date date) {
        final AssessmentContext ctx = m_assessmentService.findLastContextByDate(date);
        if (ctx == null) {
            return new DefaultCoverageSummaries(null);
        } else {
            return createConfigurationCoverageSummary(ctx);
        }
    }

    /**
     * Counts findings by configuration name without using the caches. Each name gets one
     * CoverageSummary whose state counter is incremented per finding, so findings
     * (A,TRUE),(A,FALSE),(B,TRUE) give A one covered and one uncovered, and give B one covered.
     * The cast holds because only CoverageSummary instances are put in this map. An empty
     * collection yields an empty map.
     */
    @Override
    public ICoverageSummaries createConfigurationCoverageSummary(final Collection<? extends IConfigurationFinding> findings) {
        final Map<String, ICoverageSummary> summaries = new HashMap<>();

        for (final IConfigurationFinding finding : findings) {
            CoverageSummary currentSummary = (CoverageSummary) summaries.get(finding.getConfigurationName());

            if (currentSummary == null) {
                currentSummary = new CoverageSummary(finding.getConfigurationName());
                currentSummary.addValue(finding);
                summaries.put(finding.getConfigurationName(), currentSummary);

            } else {
                currentSummary.addValue(finding);
            }
        }

        return new DefaultCoverageSummaries(summaries);
    }

    /**
     * Builds one summary per security control by counting distinct assets, cached per DESKTOP
     * scope and assessment ID; a null context throws NullPointerException.
     */
    public ICoverageSummaries createControlCoverageSummary(final AssessmentContext ctx) {
        Objects.requireNonNull(ctx);

        final IScope scope = this.m_scopeService.getScope(IThreat.Type.DESKTOP);
        ICoverageSummaries rval = getCachedSummary(this.m_controlSummaryCache, scope, ctx);
        if (rval == null) {
            // Findings are fetched for every scope ID in the assessment's group, not only for the
            // DESKTOP scope used as the cache key.
            final List<Long> scopeIDs = m_scopeService.getAllScopeIDs();
            final long groupID = ctx.getAssessment().getGroupID();
            final Collection<ISecurityControl> securityControls = m_securityControlService
                    .findAllSecurityControls();
            final Map<String, ICoverageSummary> summaries = new HashMap<String, ICoverageSummary>();

            int coveredSize = 0;
            int nonCoveredSize = 0;
            final Collection<ConfigurationStates> coveredState = new ArrayList<ConfigurationStates>();

            final Collection<ConfigurationStates> nonCoveredStates = new ArrayList<ConfigurationStates>();
            final CoverageCalculator coverageCalculator = new CoverageCalculator();
            coverageCalculator.initialize();

            // filling the list with all the states
            coveredState.add(ConfigurationStates.TRUE);
            // FALSE, UNKNOWN, NOT_EVALUATED and ERROR all count as not covered here, whereas
            // CoverageSummary leaves NOT_EVALUATED out of its uncovered count.
            nonCoveredStates.add(ConfigurationStates.FALSE);
            nonCoveredStates.add(ConfigurationStates.UNKNOWN);
            nonCoveredStates.add(ConfigurationStates.NOT_EVALUATED);
            nonCoveredStates.add(ConfigurationStates.ERROR);

            // Each row is an Object[] read as [asset UUID, configuration name, state name].
            final List<Object[]> allTheFindings = m_configurationFindingRepository
                    .findByGroupIDAndScopeIDsIn(groupID, scopeIDs);
            final Map<String, Set<UUID>> coveredAssetsByConfigName = new HashMap<>();
            final Map<String, Set<UUID>> uncoveredAssetsByConfigName = new HashMap<>();
            ConfigurationStates state;
            for (final Object[] finding : allTheFindings) {
                final String configName = (String) finding[1];
                // valueOf throws IllegalArgumentException for a name that is not a
                // ConfigurationStates constant.
                state = ConfigurationStates.valueOf((String) finding[2]);
                final Map<String, Set<UUID>> assetsByConfigName;
                if (coveredState.contains(state)) {
                    assetsByConfigName = coveredAssetsByConfigName;
                } else if (nonCoveredStates.contains(state)) {
                    assetsByConfigName = uncoveredAssetsByConfigName;
                } else {
                    // States in neither list, such as NOT_APPLICABLE, add the asset to no set.
                    continue;
                }

                // Sets hold asset IDs, so an asset with several findings of one kind for the same
                // configuration counts once. An asset with both a TRUE and a FALSE finding lands
                // in both maps.
                Set<UUID> assetsForThisConfig = assetsByConfigName.get(configName);
                if (assetsForThisConfig == null) {
                    assetsForThisConfig = new HashSet<>();
                }
                assetsForThisConfig.add((UUID) finding[0]);
                assetsByConfigName.put(configName, assetsForThisConfig);
            }
            for (final ISecurityControl sec : securityControls) {
                final Set<IConfiguration> configurations = sec.getConfigurations();
                Collection<UUID> coveredAssetIDs;
                Collection<UUID> nonCoveredAssetIDs;
                for (final IConfiguration configuration : configurations) {

                    coveredAssetIDs = coveredAssetsByConfigName.get(configuration.getName());
                    nonCoveredAssetIDs = uncoveredAssetsByConfigName.get(configuration.getName());
                    // Configurations with no findings of either kind are skipped; when only one
                    // map has the name, the other argument is passed as null.
                    if ((coveredAssetIDs == null) && (nonCoveredAssetIDs == null)) {
                        continue;
                    }
                    coverageCalculator.addAssetsToList(coveredAssetIDs, nonCoveredAssetIDs);
                }
                // The calculator has received the assets of all this control's configurations, so
                // these sizes reflect all of them together.
                final Set<UUID> covered = coverageCalculator.getCoveredAssets();
                final Set<UUID> nonCovered = coverageCalculator.getNonCoveredAssets();
                coveredSize = covered.size();
                nonCoveredSize = nonCovered.size();

                // Control summaries never report an other count.
                int otherSize = 0;
                final String securityControlName = sec.getName();
                summaries.put(securityControlName, new DefaultCoverageSummary(securityControlName,
                        coveredSize, nonCoveredSize, otherSize));
                // initialize() runs again before the next control's assets are added, just as it
                // ran once before the loop.
                coverageCalculator.initialize();
            }
            rval = new DefaultCoverageSummaries(summaries);
            // Later calls for the same scope and assessment return this object from the cache
            // until the scope is invalidated.
            registerCoverageSummary(this.m_controlSummaryCache, scope, ctx, rval);
        }

        return rval;
    }

    /**
     * Returns the context's own summaries keyed by name, cached per DESKTOP scope and assessment
     * ID; a null context yields an empty map and is not cached. If two summaries share a name, the
     * one iterated later replaces the earlier one.
     */
    @Override
    public ICoverageSummaries createConfigurationCoverageSummary(final AssessmentContext context) {
        if (context == null) {
            return new DefaultCoverageSummaries(new HashMap<>());
        }

        final IScope currentScope = m_scopeService.getScope(IThreat.Type.DESKTOP);
        ICoverageSummaries rval = getCachedSummary(m_summaryCache, currentScope, context);
        if (rval == null) {

            // Get the summaries from the context and dump them into a map.
            final Collection<ICoverageSummary> findingsSummaries = context.getCoverageSummaries();
            final Map<String, ICoverageSummary> summaries = new HashMap<>();
            if (findingsSummaries != null) {
                for (final ICoverageSummary summary : findingsSummaries) {
                    summaries.put(summary.getName(), summary);
                }
            }

            rval = new DefaultCoverageSummaries(summaries);
            registerCoverageSummary(m_summaryCache, currentScope, context, rval);
        }

        return rval;
    }

    /**
     * Nothing to do here, since a new scope has no cached entries yet.
     */
    @Override
    public void scopeCreated(final IScope newScope) {
    }

    /**
     * Removes the scope from both caches so the next request recomputes its summaries, locking
     * each cache as register and lookup do.
     */
    @Override
    public void scopeInvalidated(final IScope invalidScope) {
        ms_logger.debug("Scope {} invalidated.  Removing cached summaries.", invalidScope);
        synchronized (this.m_summaryCache) {
            m_summaryCache.remove(invalidScope);
        }

        synchronized (this.m_controlSummaryCache) {
            m_controlSummaryCache.remove(invalidScope);
        }
    }

    /**
     * Runs after injection, so m_scopeService is set; cleanup unregisters the same listener on
     * shutdown.
     */
    @PostConstruct
    private void init() {
        m_scopeService.addScopeLifecycleListener(this);
    }

    @PreDestroy
    private void cleanup() {
        m_scopeService.removeScopeLifecycleListener(this);
    }

    /**
     * Stores summaries under the scope and then the assessment ID, creating the inner map on first
     * use and replacing any entry with the same ID. The whole cache is locked because the inner
     * maps are plain HashMaps also read by getCachedSummary.
     */
    private void registerCoverageSummary(final Map<IScope, Map<Long, ICoverageSummaries>> cache,
            final IScope scope,
            final AssessmentContext ctx, final ICoverageSummaries summaries) {
        Objects.requireNonNull(scope, "Cannot register a coverage summary with a null scope.");
        Objects.requireNonNull(ctx,
                "Cannot register a coverage summary with a null assessment context.");
        Objects.requireNonNull(summaries, "Cannot register a null coverage summary.");

        synchronized (cache) {
            Map<Long, ICoverageSummaries> existing = cache.get(scope);

            if (existing == null) {
                existing = new HashMap<>();
                cache.put(scope, existing);
            }

            existing.put(ctx.getAssessment().getID(), summaries);
        }
    }

    /**
     * Returns the summaries cached for the scope and the context's assessment ID, or null when
     * either level is missing; a null scope or context throws NullPointerException.
     */
    private ICoverageSummaries getCachedSummary(
            final Map<IScope, Map<Long, ICoverageSummaries>> cache, final IScope scope,
            final AssessmentContext ctx) {
        Objects.requireNonNull(scope, "Cannot find coverage summaries based on a null scope.");
        Objects.requireNonNull(ctx,
                "Cannot find coverage summaries based on a null assessment context.");

        synchronized (cache) {
            final Map<Long, ICoverageSummaries> existing = cache.get(scope);
            if (existing != null) {
                final ICoverageSummaries rval = existing.get(ctx.getAssessment().getID());

                if (rval != null) {
                    ms_logger.debug("Found cached coverage summary: {}", rval);
                    return rval;
                }
            }
        }

        return null;
    }

    /**
     * Counts findings per ConfigurationStates for one configuration name: covered is TRUE,
     * uncovered is FALSE plus ERROR plus UNKNOWN, other is NOT_APPLICABLE, and NOT_EVALUATED feeds
     * none of them.
     */
    private class CoverageSummary implements ICoverageSummary {
        @Override
        public int getCovered() {
            return this.m_summaryMap.get(ConfigurationStates.TRUE);
        }

        public int getUncovered() {
            return this.m_summaryMap.get(ConfigurationStates.FALSE)
                    + this.m_summaryMap.get(ConfigurationStates.ERROR)
                    + this.m_summaryMap.get(ConfigurationStates.UNKNOWN);
        }

        public int getOther() {
            return this.m_summaryMap.get(ConfigurationStates.NOT_APPLICABLE);
        }

        /**
         * The total leaves out the other count.
         */
        @Override
        public int getTotal() {
            return getCovered() + getUncovered();
        }

        /**
         * For example, 3 TRUE and 1 FALSE give a total of 4 and a result of 75.0; Double.valueOf
         * makes the division floating-point, where int division would give 0. A zero total returns
         * 0 instead of dividing by zero.
         */
        @Override
        public double getPercentageCovered() {
            if (getTotal() == 0) {
                return 0;
            }
            return 100 * (getCovered() / Double.valueOf(getTotal()));
        }

        /**
         * @return the name
         */
        @Override
        public String getName() {
            return this.m_name;
        }

        /**
         * Seeds every state with 0, so the getters' map lookups never return null when they are
         * unboxed.
         */
        public CoverageSummary(final String name) {
            m_name = name;
            for (final ConfigurationStates state : ConfigurationStates.values()) {
                this.m_summaryMap.put(state, 0);
            }
        }

        /**
         * A finding with a null state gets a null count here and throws NullPointerException on
         * unboxing.
         */
        public void addValue(final IConfigurationFinding finding) {
            int value = this.m_summaryMap.get(finding.getState());
            value++;
            this.m_summaryMap.put(finding.getState(), value);
        }

        private String m_name;
        private Map<ConfigurationStates, Integer> m_summaryMap = new HashMap<>();
    }

    /**
     * The outer map is keyed by scope and the inner map by assessment ID; inner maps are only
     * touched while holding the lock on the outer map.
     */
    private Map<IScope, Map<Long, ICoverageSummaries>> m_summaryCache = new ConcurrentHashMap<IScope, Map<Long, ICoverageSummaries>>();
    /**
     * Same layout, used for control summaries.
     */
    private Map<IScope, Map<Long, ICoverageSummaries>> m_controlSummaryCache = new ConcurrentHashMap<IScope, Map<Long, ICoverageSummaries>>();
    private static Logger ms_logger = LoggerFactory.getLogger(CoverageSummaryServiceImpl.class);

    @Autowired
    private AssessmentService m_assessmentService;
    @Autowired
    private ConfigurationFindingRepository m_configurationFindingRepository;
    @Autowired
    private SecurityControlService m_securityControlService;

    @Autowired
    private IScopeService m_scopeService;
}
