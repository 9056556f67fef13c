/*
 * Serves pages of assets tied to threats, security controls, configurations or free text, each
 * built with its risk score and its configuration findings grouped by security control from the
 * most recent assessment context. Narrow finders reduce their query to a set of asset UUIDs and
 * hand it to findByThreat(Type, Collection, Pageable). Every paging path splits on sort: when the
 * first sort order is "riskScore" the score repository drives paging and summaries are fetched for
 * that page's UUIDs, otherwise the summary service pages and scores are fetched afterwards. A
 * ControlListLookup tells buildAsset which controls to attach to each asset.
 */
package com.belbeno.threat.service.impl;

import com.belbeno.asset.service.AssetServiceException;
import com.belbeno.threat.model.Asset;
import com.belbeno.threat.model.AssetImpl;
import com.belbeno.threat.model.AssetScore;
import com.belbeno.threat.model.ConfigurationStates;
import com.belbeno.threat.model.IAssetSummary;
import com.belbeno.threat.model.IConfiguration;
import com.belbeno.threat.model.IConfigurationFinding;
import com.belbeno.threat.model.ISecurityControl;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.model.IThreat.Type;
import com.belbeno.threat.model.ScopeImpl;
import com.belbeno.threat.repository.AssetScoreRepository;
import com.belbeno.threat.service.AssessmentContext;
import com.belbeno.threat.service.AssessmentService;
import com.belbeno.threat.service.IAssetSummaryService;
import com.belbeno.threat.service.IAssetThreatService;
import com.belbeno.threat.service.IScope;
import com.belbeno.threat.service.IScopeService;
import com.belbeno.threat.service.SecurityControlService;
import com.belbeno.threat.service.ThreatService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

/**
 * Returns the list of assets that are impacted by a threat or a security control.
 */
@Service
@SuppressWarnings("unchecked")
public class AssetThreatService implements IAssetThreatService
{
    /**
     * Covers every asset in the scope of any threat. On the score path the score page is read
     * first, then summaries are fetched as page 0 of the same size, restricted to that page's
     * UUIDs. For example, page 3 of size 20 reads score rows 60 to 79, and those 20 UUIDs come
     * back as the only summaries.
     */
    @Override
    public Page<? extends Asset> findAll(Pageable pageable) throws AssetServiceException
    {
        AssessmentContext ctx = getMostRecentContext();
        if(ctx == null)
            return ms_emptyPage;

        // Built on each call, so it queries the threat and scope services every time. No threat
        // with in-scope assets means an empty page.
        AllAssetLookup controlsLookup = new AllAssetLookup();
        if(!controlsLookup.hasAssets())
            return ms_emptyPage;

        if(orderedByScore(pageable)) {
            Page<AssetScore> scorePage = m_assetScoreRepository.findByScopeIDIn(m_scopeService.getAllScopeIDs(), pageable);
            List<UUID> scoreUuids = extractUuids(scorePage.getContent());
            if(scoreUuids.isEmpty()) {
                return new PageImpl<>(new ArrayList<Asset>(), pageable, 0);
            } else {
                // Page 0 is needed because the UUID filter already narrows the result to one page.
                // Asking for the caller's page number would skip past those rows.
                Page<IAssetSummary> assetSummaryPage = m_assetSummaryService.findAssetSummaries(new PageRequest(0, pageable.getPageSize()), scoreUuids);
                return mergePageableAssetSummariesByScore(ctx, controlsLookup, scorePage, assetSummaryPage, pageable);
            }
        } else {
            // Here the summary service sorts and pages over all scoped assets. Scores are looked
            // up only for the rows it returns.
            Page<IAssetSummary> assetSummaryPage = m_assetSummaryService.findAssetSummaries(pageable, controlsLookup.getScopeUUIDs());
            return mergePageableAssetSummariesByAssetProperty(ctx, controlsLookup, assetSummaryPage, pageable);
        }
    }

    /**
     * A null threat type makes the delegate attach every enabled control to each asset.
     */
    @Override
    public Page<? extends Asset> findAll(Collection<UUID> uuid, Pageable pageable) throws AssetServiceException
    {
        return findByThreat(null, uuid, pageable);
    }

    /**
     * Null or empty UUIDs give the empty page before any lookup. The controls attached to every
     * asset are the same collection, chosen by threat type.
     */
    @Override
    public Page<? extends Asset> findByThreat(Type threatType, Collection<UUID> uuids, Pageable pageable) throws AssetServiceException
    {
        AssessmentContext ctx = getMostRecentContext();
        if(ctx == null)
            return ms_emptyPage;

        if(uuids == null || uuids.isEmpty())
            return ms_emptyPage;

        SimpleControlLookup controlsLookup = new SimpleControlLookup(getControlsForThreat(threatType));

        if(orderedByScore(pageable)) {
            IScope scope = m_scopeService.getScope(threatType);
            // Wraps the caller's UUIDs only so equals can compare them with the threat's scope.
            IScope otherScope = new ScopeImpl(uuids);

            Page<AssetScore> scorePage;
            if(scope.equals(otherScope)) {
                //use findByScopeIDIn when possible
                Collection<Long> scopeIds = new HashSet<>();
                scopeIds.add(scope.getScopeID());
                scorePage = m_assetScoreRepository.findByScopeIDIn(scopeIds, pageable);
            } else {
                //use findByAssetUuidIn as a backup
                scorePage = m_assetScoreRepository.findByAssetUuidIn(uuids, pageable);
            }
            List<UUID> scoreUuids = extractUuids(scorePage.getContent());
            if(scoreUuids.isEmpty()) {
                return new PageImpl<>(new ArrayList<Asset>(), pageable, 0);
            } else {
                // As in findAll, page 0 is requested because the UUIDs already come from a single
                // score page.
                Page<IAssetSummary> assetSummaryPage = m_assetSummaryService.findAssetSummaries(new PageRequest(0, pageable.getPageSize()), scoreUuids);
                return mergePageableAssetSummariesByScore(ctx, controlsLookup, scorePage, assetSummaryPage, pageable);
            }
        } else {
            Page<IAssetSummary> assetSummaryPage = m_assetSummaryService.findAssetSummaries(pageable, uuids);
            return mergePageableAssetSummariesByAssetProperty(ctx, controlsLookup, assetSummaryPage, pageable);
        }
    }

    /**
     * Answers with the empty page when the threat has no security controls. Otherwise it passes on
     * every asset of the threat's scope, and a null or empty ID set ends as the empty page in the
     * delegate.
     */
    @Override
    public Page<? extends Asset> findByThreat(Type threatType, Pageable page) throws AssetServiceException
    {
        AssessmentContext ctx = getMostRecentContext();
        if(ctx == null)
            return ms_emptyPage;

        Set<ISecurityControl> controls = m_securityControlService.findForThreat(threatType);
        if(controls == null || controls.isEmpty()) {
            return ms_emptyPage;
        }

        Set<UUID> uuid = m_scopeService.getScope(threatType).getAssetIDs();
        return findByThreat(threatType, uuid, page);
    }

    /**
     * The controls found for the vector name only decide whether to answer. The asset set and the
     * controls attached to each asset both come from the threat type, as in findByThreat.
     */
    @Override
    public Page<? extends Asset> findByThreatAndThreatVector(Type threatType, String threatVectorName, Pageable page) throws AssetServiceException
    {
        AssessmentContext ctx = getMostRecentContext();
        if(ctx == null)
            return ms_emptyPage;

        Set<ISecurityControl> controls = m_securityControlService.findForThreatVector(threatVectorName);
        if(controls == null || controls.isEmpty()) {
            // With no controls for the vector, the query falls back to the threat alone, if one
            // was given.
            if(threatType != null)
                return findByThreat(threatType, page);
            else
                return ms_emptyPage;
        }

        Set<UUID> uuid = m_scopeService.getScope(threatType).getAssetIDs();
        return findByThreat(threatType, uuid, page);
    }

    @Override
    public Page<? extends Asset> findBySecurityControlConfiguration(Type threatType, String configurationName, Pageable page) throws AssetServiceException
    {
        AssessmentContext ctx = getMostRecentContext();
        if(ctx == null)
            return ms_emptyPage;

        // A set, so an asset with several failing findings is listed once.
        Set<UUID> uuid = new HashSet<>();
        Collection<? extends IConfigurationFinding> findings = ctx.findByConfiguration(configurationName);
        for(IConfigurationFinding f : findings) {
            ConfigurationStates state = f.getState();
            // An asset counts when its finding for the configuration is in any state other than
            // TRUE or NOT_APPLICABLE.
            if(state != ConfigurationStates.TRUE && state != ConfigurationStates.NOT_APPLICABLE) {
                uuid.add(f.getAssetID());
            }
        }
        return findByThreat(threatType, uuid, page);
    }

    /**
     * Mirrors findAll over all scoped assets, with a text match added to both paths.
     */
    @Override
    public Page<? extends IAssetSummary> findByFreeText(String text, Pageable page) throws AssetServiceException
    {
        AssessmentContext ctx = getMostRecentContext();
        if(ctx == null)
            return ms_emptyPage;

        AllAssetLookup controlsLookup = new AllAssetLookup();
        if(!controlsLookup.hasAssets())
            return ms_emptyPage;

        if(orderedByScore(page)) {
            Page<AssetScore> scorePage = findScoresByFreeText(text, controlsLookup.getScopeUUIDs(), page);
            List<UUID> scoreUuids = extractUuids(scorePage.getContent());
            if(scoreUuids.isEmpty()) {
                return new PageImpl<>(new ArrayList<IAssetSummary>(), page, 0);
            } else {
                // Runs the text search again, restricted to the UUIDs of the score page, so the
                // rows line up with the scores.
                Page<IAssetSummary> p = m_assetSummaryService.findByFreeText(text, new PageRequest(0, page.getPageSize()), scoreUuids);
                return mergePageableAssetSummariesByScore(ctx, controlsLookup, scorePage, p, page);
            }
        } else {
            Page<IAssetSummary> p = m_assetSummaryService.findByFreeText(text, page, controlsLookup.getScopeUUIDs());
            return mergePageableAssetSummariesByAssetProperty(ctx, controlsLookup, p, page);
        }
    }

    @Override
    public Page<? extends IAssetSummary> findByFreeText(Type threatType, String text, Pageable page) throws AssetServiceException
    {
        // Unlike the untyped overload, this one fails fast on a null type instead of searching all
        // threats.
        Objects.requireNonNull(threatType, "Threat type is a required parameter");

        AssessmentContext ctx = getMostRecentContext();
        if(ctx == null)
            return ms_emptyPage;

        List<UUID> scopeUUIDs = new ArrayList<>();
        // Copied into a list, which serves as the UUID filter for both the score and the summary
        // queries.
        scopeUUIDs.addAll(m_scopeService.getScope(threatType).getAssetIDs());
        if(scopeUUIDs.isEmpty())
            return ms_emptyPage;

        SimpleControlLookup controlsLookup = new SimpleControlLookup(getControlsForThreat(threatType));

        if(orderedByScore(page)) {
            Page<AssetScore> scorePage = findScoresByFreeText(text, scopeUUIDs, page);
            List<UUID> scoreUuids = extractUuids(scorePage.getContent());
            if(scoreUuids.isEmpty()) {
                return new PageImpl<>(new ArrayList<IAssetSummary>(), page, 0);
            } else {
                Page<IAssetSummary> p = m_assetSummaryService.findByFreeText(text, new PageRequest(0, page.getPageSize()), scoreUuids);
                return mergePageableAssetSummariesByScore(ctx, controlsLookup, scorePage, p, page);
            }
        } else {
            Page<IAssetSummary> p = m_assetSummaryService.findByFreeText(text, page, scopeUUIDs);
            return mergePageableAssetSummariesByAssetProperty(ctx, controlsLookup, p, page);
        }
    }

    /**
     * An unknown control name gives the empty page. Otherwise the failing assets of each of the
     * control's configurations are joined into one set, using the same state rule as
     * findBySecurityControlConfiguration.
     */
    @Override
    public Page<? extends Asset> findBySecurityControl(Type threatType, String securityControlName, Pageable page) throws AssetServiceException
    {
        AssessmentContext ctx = getMostRecentContext();
        if(ctx == null)
            return ms_emptyPage;

        Set<UUID> uuid = new HashSet<>();
        ISecurityControl ctrl = m_securityControlService.findByName(securityControlName);
        if(ctrl == null)
            return ms_emptyPage;

        for(IConfiguration conf : ctrl.getConfigurations()) {
            Collection<? extends IConfigurationFinding> findings = ctx.findByConfiguration(conf.getName());
            for(IConfigurationFinding f : findings) {
                ConfigurationStates state = f.getState();
                if(state != ConfigurationStates.TRUE && state != ConfigurationStates.NOT_APPLICABLE) {
                    uuid.add(f.getAssetID());
                }
            }
        }
        return findByThreat(threatType, uuid, page);
    }

    /**
     * The text is matched over all the given assets first, so the score page and its total hold
     * matching assets only.
     */
    private Page<AssetScore> findScoresByFreeText(String text, Collection<UUID> uuids, Pageable page) {
        // A single page of Integer.MAX_VALUE rows collects every matching UUID at once. With no
        // match, the score repository is not queried at all.
        List<UUID> textUuids = extractUuids(m_assetSummaryService.findByFreeText(text, new PageRequest(0, Integer.MAX_VALUE), uuids));
        return textUuids.isEmpty() ? new PageImpl<AssetScore>(new ArrayList<AssetScore>(), page, 0) : m_assetScoreRepository.findByAssetUuidIn(textUuids, page);
    }
    /**
     * Keeps the order of the scores, so later merges follow the repository's risk score sort.
     */
    private List<UUID> extractUuids(List<AssetScore> scores) {
        List<UUID> list = new ArrayList<>(scores.size());
        for(AssetScore score : scores) {
            list.add(score.getAssetUuid());
        }
        return list;
    }

    private List<UUID> extractUuids(Page<? extends IAssetSummary> assetSummaryPage) {
        List<UUID> list = new ArrayList<>(assetSummaryPage.getNumberOfElements());
        for(IAssetSummary summary : assetSummaryPage.getContent()) {
            list.add(summary.getUuid());
        }
        return list;
    }

    /**
     * A null type selects every enabled control. Otherwise the threat is looked up by the type's
     * name, and its enabled controls are returned.
     */
    private Collection<ISecurityControl> getControlsForThreat(Type threatType) {
        if(threatType == null) {
            return m_securityControlService.findAllEnabledSecurityControls();
        }

        IThreat threat = m_threatService.findByName(threatType.getName());
        return threat.getEnabledSecurityControls();
    }

    /**
     * Only the first sort order counts, and its direction is ignored here. For example, riskScore
     * then name gives true, while name then riskScore gives false. A null pageable, a null sort or
     * an empty sort gives false.
     */
    private boolean orderedByScore(Pageable pageable) {
        if(pageable != null) {
            Sort sort = pageable.getSort();
            if(sort != null) {
                Iterator<Sort.Order> iterator = sort.iterator();
                if(iterator.hasNext()) {
                    Sort.Order order = iterator.next();
                    return "riskScore".equals(order.getProperty());
                }
            }
        }
        return false;
    }

    /**
     * A DataAccessException is logged at debug level and becomes null, which the public finders
     * answer with the empty page. Other exceptions propagate.
     */
    private AssessmentContext getMostRecentContext() {
        try {
            return m_assessmentService.findMostRecentContext();
        } catch(DataAccessException e) {
            ms_logger.debug("No most recent assessment context", e);
            return null;
        }
    }

    /**
     * If a UUID appears twice, the later summary replaces the earlier one.
     */
    private Map<UUID, IAssetSummary> buildSummariesByUuid(Page<? extends IAssetSummary> assetSummaryPage) {
        Map<UUID, IAssetSummary> map = new HashMap<>(assetSummaryPage.getNumberOfElements());
        for(IAssetSummary summary : assetSummaryPage.getContent()) {
            map.put(summary.getUuid(), summary);
        }
        return map;
    }

    /**
     * One repository call covers the whole page. An asset with no score row has no entry, so
     * buildAsset receives a null risk score for it.
     */
    private Map<UUID, Double> buildScoresByUuid(Page<? extends IAssetSummary> assetSummaryPage) {
        Map<UUID, Double> map = new HashMap<>();
        List<UUID> uuids = extractUuids(assetSummaryPage);
        if(!uuids.isEmpty()) {
            Collection<AssetScore> scores = m_assetScoreRepository.findByAssetUuidIn(uuids);
            for(AssetScore score : scores) {
                map.put(score.getAssetUuid(), score.getRiskScore());
            }
        }
        return map;
    }

    /**
     * Iterates the score page so the result keeps its score order. A score without a matching
     * summary is dropped, so 20 scores with 18 summaries give 18 assets while the total still
     * comes from the score page.
     */
    private Page<? extends Asset> mergePageableAssetSummariesByScore(AssessmentContext ctx, ControlListLookup controlLookup, Page<AssetScore> scorePage, Page<? extends IAssetSummary> assetSummaryPage, Pageable pageable) {
        List<Asset> assets = new ArrayList<>(assetSummaryPage.getNumberOfElements());
        Map<UUID, IAssetSummary> summaries = buildSummariesByUuid(assetSummaryPage);
        for(AssetScore score : scorePage) {
            IAssetSummary summary = summaries.get(score.getAssetUuid());
            if(summary != null) {
                assets.add(buildAsset(ctx, summary, score.getRiskScore(), controlLookup));
            }
        }
        return new PageImpl<Asset>(assets, pageable, scorePage.getTotalElements());
    }

    /**
     * Order and total come from the summary page. Scores are attached by UUID.
     */
    private Page<? extends Asset> mergePageableAssetSummariesByAssetProperty(AssessmentContext ctx, ControlListLookup controlLookup, Page<? extends IAssetSummary> assetSummaryPage, Pageable pageable) {
        Map<UUID, Double> scores = buildScoresByUuid(assetSummaryPage);
        List<Asset> assets = new ArrayList<>(assetSummaryPage.getNumberOfElements());
        for(IAssetSummary summary : assetSummaryPage.getContent()) {
            assets.add(buildAsset(ctx, summary, scores.get(summary.getUuid()), controlLookup));
        }
        return new PageImpl<Asset>(assets, pageable, assetSummaryPage.getTotalElements());
    }

    /**
     * Each control attached to the asset gets a set under its name, empty if nothing matches. The
     * set holds the asset's findings whose configuration belongs to that control, so one finding
     * can appear under several controls. Controls that share a name share one set.
     */
    private Asset buildAsset(AssessmentContext ctx, IAssetSummary summary, Double riskScore, ControlListLookup lookup) {
        AssetImpl asset = new AssetImpl(summary.getOs(), summary.getName(), summary.getIpAddress(), summary.getHostname(), summary.getUuid(), summary.getOwner(), summary.getOsCertainty(), summary.getTimeStamp(), riskScore);
        // With a null context the asset is returned without states. The public finders stop
        // earlier when the context is null.
        if(ctx != null) {
            Map<String, Set<IConfigurationFinding>> states = new HashMap<>();
            Collection<? extends IConfigurationFinding> findings = ctx.findByAsset(asset.getUuid());
            for(ISecurityControl control : lookup.getControls(summary.getUuid())) {
                if(!states.containsKey(control.getName())) {
                    states.put(control.getName(), new HashSet<IConfigurationFinding>());
                }
                for(IConfigurationFinding finding : findings) {
                    if(containsConfiguration(control, finding.getConfigurationName())) {
                        states.get(control.getName()).add(finding);
                    }
                }
            }
            asset.setStates(states);
        }
        return asset;
    }

    /**
     * Linear scan by exact name. The finding's configuration name must be non-null, because equals
     * is called on it.
     */
    private boolean containsConfiguration(ISecurityControl control, String configurationName) {
        Set<IConfiguration> configurations = control.getConfigurations();
        for(IConfiguration configuration : configurations) {
            if(configurationName.equals(configuration.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Supplies buildAsset with the controls to group an asset's findings under.
     */
    private interface ControlListLookup
    {
        Collection<ISecurityControl> getControls(UUID assetID);
    }

    /**
     * Ignores the asset ID and returns the same collection for every asset.
     */
    private class SimpleControlLookup implements ControlListLookup
    {
        Collection<ISecurityControl> controls;
        
        private SimpleControlLookup(Collection<ISecurityControl> controls) {
            this.controls = controls;
        }
        
        @Override
        public Collection<ISecurityControl> getControls(UUID assetID)
        {
            return controls;
        }
    }

    /**
     * Maps each in-scope asset to a threat type, and each such type to its enabled controls. An
     * asset in several scopes keeps the type of the last threat iterated, so only that threat's
     * controls are attached to it.
     */
    private class AllAssetLookup implements ControlListLookup
    {
        HashMap<Type, Collection<ISecurityControl>> controlsPerThreat;
        HashMap<UUID, Type> allIds;

        private AllAssetLookup() {
            controlsPerThreat = new HashMap<>();
            allIds = new HashMap<>();

            Collection<? extends IThreat> threats = m_threatService.findAllThreats();
            for(IThreat threat : threats) {
                Set<UUID> uuids = m_scopeService.getScope(threat.getType()).getAssetIDs();
                // Threats with a null or empty scope add no assets, and their controls are never
                // fetched.
                if(uuids != null && !uuids.isEmpty()) {
                    for(UUID uid : uuids) {
                        allIds.put(uid, threat.getType());
                    }
                    controlsPerThreat.put(threat.getType(), getControlsForThreat(threat.getType()));
                }
            }
        }
        
        /**
         * Returns the map's live key set, which both the summary and the free-text queries use as
         * their UUID filter.
         */
        private Set<UUID> getScopeUUIDs() {
            return allIds.keySet();
        }
        
        private boolean hasAssets() {
            return !allIds.isEmpty();
        }

        @Override
        public Collection<ISecurityControl> getControls(UUID assetID)
        {
            // An asset absent from every scope maps to a null type, and this returns the value
            // stored for that key.
            return controlsPerThreat.get(allIds.get(assetID));
        }
    }

    private static final Logger ms_logger = LoggerFactory.getLogger(AssetThreatService.class);
    /**
     * Shared across all calls and carries no pageable, so unlike the PageImpl results built
     * elsewhere it does not echo the caller's page number or size. The raw EMPTY_LIST is why the
     * class suppresses unchecked warnings.
     */
    private static final Page<? extends Asset> ms_emptyPage = new PageImpl<>(Collections.EMPTY_LIST);


    /**
     * Collaborators are injected by Spring into fields, so they are null if the class is built
     * without the container.
     */
    @Autowired
    private IAssetSummaryService m_assetSummaryService;

    @Autowired
    private AssetScoreRepository m_assetScoreRepository;

    @Autowired
    private AssessmentService m_assessmentService;

    @Autowired
    private SecurityControlService m_securityControlService;

    @Autowired
    private ThreatService m_threatService;

    @Autowired
    private IScopeService m_scopeService;
}
