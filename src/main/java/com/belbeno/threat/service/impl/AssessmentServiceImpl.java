/*
 * Creates, looks up and closes threat assessments, and records each assessment's configuration
 * findings per asset. Each assessment is wrapped in a JpaAssessmentContext. The context buffers
 * findings per asset and configuration name while its assessing flag is set.
 * saveFindingsToDatabase writes an asset's buffered findings only when they differ from that
 * asset's latest stored set. For every buffered asset it adds a findings group row linking the
 * assessment's group ID to either the new or the earlier findings ID. The context's query methods
 * call private outer methods keyed by the group ID. At startup the service also registers as a
 * data-origin listener and asks the security control assessor to assess assets when an origin
 * completes.
 */
package com.belbeno.threat.service.impl;

import com.belbeno.asset.assessor.ISecurityControlAssessor;
import com.belbeno.asset.event.DataOriginEvent;
import com.belbeno.asset.event.IDataOriginListener;
import com.belbeno.asset.service.IAssetService;
import com.belbeno.controls.dto.ReasonData;
import com.belbeno.coveragecalc.impl.DefaultCoverageSummary;
import com.belbeno.coveragecalc.spi.coverage.ICoverageSummary;
import com.belbeno.threat.model.Assessment;
import com.belbeno.threat.model.AssetScore;
import com.belbeno.threat.model.Configuration;
import com.belbeno.threat.model.ConfigurationAssessment;
import com.belbeno.threat.model.ConfigurationFinding;
import com.belbeno.threat.model.ConfigurationStateCount;
import com.belbeno.threat.model.ConfigurationStates;
import com.belbeno.threat.model.FindingsGroup;
import com.belbeno.threat.model.IAssessment;
import com.belbeno.threat.model.IAssessmentSummary;
import com.belbeno.threat.model.IConfiguration;
import com.belbeno.threat.model.IConfigurationFinding;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.repository.AssessmentRepository;
import com.belbeno.threat.repository.AssessmentRepositoryCustom;
import com.belbeno.threat.repository.AssetScoreRepository;
import com.belbeno.threat.repository.ConfigurationFindingRepository;
import com.belbeno.threat.repository.ConfigurationRepository;
import com.belbeno.threat.repository.FindingsGroupRepository;
import com.belbeno.threat.service.AssessmentClosedException;
import com.belbeno.threat.service.AssessmentContext;
import com.belbeno.threat.service.AssessmentService;
import com.belbeno.threat.service.IScopeService;
import com.belbeno.threat.service.UpdatableAssessmentContext;
import com.belbeno.util.time.DateUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional("threatTransactionManagerFactory")
public class AssessmentServiceImpl implements AssessmentService, IDataOriginListener {

    /**
     * Assessment context that collects findings in memory
     * until saveFindingsToDatabase is called.
     */
    
    public class JpaAssessmentContext implements UpdatableAssessmentContext {

        /**
         * The assessing flag decides whether save accepts findings; the buffer starts empty and
         * holds one inner map per asset UUID, keyed by configuration name.
         */
        private JpaAssessmentContext(Assessment assessment, boolean assessing) {
            this.assessment = assessment;
            this.assessing = assessing;
            configurationMap = new HashMap<UUID, HashMap<String, ConfigurationFinding>>();
        }

        /**
         * Merges only with a finding already buffered in this context for the same asset and name;
         * earlier stored findings are not read here. Nothing is persisted until
         * saveFindingsToDatabase runs.
         */
        public IConfigurationFinding save(UUID assetID, String configurationName,
                ConfigurationStates configurationState, Map<String, Object> reason) throws AssessmentClosedException {

            ConfigurationFinding finding = null;

            // A context that was closed, or loaded for an assessment whose stored flag is off,
            // rejects every save with AssessmentClosedException.
            if (assessing) {
                ReasonData reasonData = new ReasonData();

                HashMap<String, ConfigurationFinding> configMap = configurationMap.get(assetID);
                if (configMap != null) {
                    finding = configMap.get(configurationName);
                }
                // Loading the buffered finding's JSON first makes repeated saves accumulate
                // reasons instead of replacing them.
                if (finding != null) {
                    reasonData.fromJsonString(finding.getReasonData());
                }

                // A caller-supplied map is modified in place by the put below.
                if (reason == null) {
                    reason = new HashMap<String, Object>();
                }

                // The template name is the lowercased state name, so NOT_APPLICABLE becomes
                // "not_applicable".
                reason.put("template_name", configurationState.name().toLowerCase());
                reasonData.addReasonData(reason);

                String json = reasonData.toJsonString();

                // The buffered instance is changed in place, so the put in
                // saveOnlyModifiedFindings replaces the entry with the same object.
                if (finding != null) {

                    // The state is replaced only when the existing state's isMoreSevere returns
                    // true for the new one; otherwise the older state stays and only the reasons
                    // grow.
                    if (finding.getState().isMoreSevere(configurationState)) {
                        finding.setState(configurationState);
                    }
                    // The merged reason JSON is always stored, even when the state is kept.
                    finding.setReasonData(json);

                    // record the updated finding in the context
                    saveOnlyModifiedFindings(assetID, finding);
                } else {
                    // a new finding uses the assessment group ID as its findings ID
                    finding = new ConfigurationFinding.ConfigurationFindingBuilder()
                            .findingsID(assessment.getGroupID()).assetID(assetID).configurationName(configurationName)
                            .state(configurationState).reasonData(json).build();
                    // record the new finding in the context
                    saveOnlyModifiedFindings(assetID, finding);
                }

                // The returned instance is the buffered one, so later saves for the same asset and
                // name change what the caller holds.
                return finding;
            } else
                throw new AssessmentClosedException("Cannot save a finding for a completed assessment");
        }

        /**
         * Writes findings group rows at once, outside the buffer. Each listed asset is linked to
         * its highest existing findings ID, so the current group reuses earlier findings without
         * copying them.
         */
        public void copyFindings(Set<UUID> unchanged) {
            HashSet<FindingsGroup> findingsGroups = new HashSet<FindingsGroup>();

            // find previous assessment ID and insert this ID with current assessment ID
            for (UUID uuid : unchanged) {

                // do not need find all findings related to assetID since it is <last_assessment_id, assetID>
                Long prevFindingID = m_configurationFindingRepository.maxFindingsIDByAssetID(uuid);

                // Assets that never had findings get no group row.
                if (prevFindingID != null) {
                    FindingsGroup group = new FindingsGroup.FindingsGroupBuilder()
                            .groupID(assessment.getGroupID()).assetID(uuid).findingsID(prevFindingID).build();
                    findingsGroups.add(group);
                }
            }

            // The whole set is saved in one call, even when it is empty.
            m_findingsGroupRepository.save(findingsGroups);
        }

        /**
         * Reuses the stored row ID for assets that already have a score, so saving updates instead
         * of inserting. With grades {A: 0.8, B: 0.5}, where A's stored score has ID 7, A is built
         * with scoreID 7 and B with no ID. A null or empty map only logs at debug level.
         */
        @Override
        public void saveAssetGrades(Map<UUID, Double> assetGrades) {
            if(assetGrades != null && !assetGrades.isEmpty()) {
	
                HashMap<UUID, AssetScore> existingScores = new HashMap<UUID, AssetScore>();
                
                // One query loads every existing score for the graded assets, instead of one
                // lookup per asset.
                for(AssetScore score : m_assetScoreRepository.findByAssetUuidIn(assetGrades.keySet())) {
                    existingScores.put(score.getAssetUuid(), score);
                }
                
                List<AssetScore> assetScores = 
                        new ArrayList<AssetScore>(assetGrades.size());
			for (Map.Entry<UUID, Double> entry : assetGrades.entrySet()) {
                            
                            AssetScore.AssetScoreBuilder assetScoreBuilder = 
                                    new AssetScore.AssetScoreBuilder();
                            assetScoreBuilder.assetUUID(entry.getKey()).assetScore(entry.getValue());
                            
                            // If this threat's entry for the asset already
                            // exists, share its ID so it can be updated in the
                            // db.
                            AssetScore oldOne = existingScores.get(entry.getKey());
                            if(oldOne != null) {
                                assetScoreBuilder.scoreID(oldOne.getId());
                            }
                            
                            assetScores.add(assetScoreBuilder.build());
			}
			m_assetScoreRepository.save(assetScores);
                } else {
                    ms_logger.debug("No asset grades to save.");
                }
	}

        /**
         * Method to save configuration findings to assessment context.
         * 
         * @param uuid asset UUID
         * @param finding finding object of current configuration
         */
        public void saveOnlyModifiedFindings(UUID uuid, IConfigurationFinding finding) {

            // A later finding with the same configuration name replaces the earlier one for that
            // asset. The cast throws ClassCastException for any other IConfigurationFinding
            // implementation.
            if (configurationMap.get(uuid) != null) {
                // if the asset was already seen reuse existing hash map
                HashMap<String, ConfigurationFinding> configMap = configurationMap.get(uuid);
                configMap.put(finding.getConfigurationName(), (ConfigurationFinding) finding);
            } else {
                // if assset is a new one, create a new hash map and add it to 
                // configuration map hashmap
                HashMap<String, ConfigurationFinding> configureMap =
                        new HashMap<String, ConfigurationFinding>();
                configureMap.put(finding.getConfigurationName(), (ConfigurationFinding) finding);
                configurationMap.put(uuid, configureMap);
            }
        }

        /**
         * Method to save modified findings to DB at the end of threat assessment
         */
        public void saveFindingsToDatabase() {

            // An empty buffer writes nothing, not even group rows. Assets absent from the buffer
            // never get a group row from this method.
            if (!configurationMap.isEmpty()) {

                // if there is a change in at least one of the configuration findings
                // writing to configuration_findings table using the current 
                // assessment ID and update the reference on finding_groups table 
                HashSet<FindingsGroup> findingsGroups = new HashSet<FindingsGroup>();
                FindingsGroup group = null;

                for (Map.Entry<UUID, HashMap<String, ConfigurationFinding>> entry : configurationMap.entrySet()) {

                    // retrieve the latest findings ID of the asset
                    Long existingFindingsID = m_configurationFindingRepository.maxFindingsIDByAssetID(entry.getKey());
                    // Each entry is one asset's buffered findings, keyed by configuration name.
                    HashMap<String, ConfigurationFinding> currentfinding = entry.getValue();
                    // The asset has no stored findings. Its buffered findings already carry the
                    // group ID as findings ID from save, so they are inserted and the group row
                    // points at that same ID.
                    if (existingFindingsID == null) {
                        // a new asset without earlier findings so need to insert in configuration finding table
                        // same goes to the reference table finding group
                        m_configurationFindingRepository.save(currentfinding.values());
                        group = new FindingsGroup.FindingsGroupBuilder()
                                .groupID(assessment.getGroupID())
                                .assetID(entry.getKey())
                                .findingsID(assessment.getGroupID())
                                .build();
                        findingsGroups.add(group);
                        // Clearing the inner map after writing stops the same findings being saved
                        // twice.
                        currentfinding.clear();
                    } else {
                        // Stays false when no difference is found, which makes the group row below
                        // point back at the earlier findings.
                        boolean changed = false;

                        // found an asset with older findings so needs to find all findings corresponding to
                        // asset_id, assessemnt_id from configurationFinding table and compare attribute and save if modified.
                        Collection<ConfigurationFinding> existingFindings =
                                m_configurationFindingRepository.findByAssetIDAndFindingsID(entry.getKey(), existingFindingsID);
                        // A configuration name the earlier findings lack is a change too.
                        Set<String> existingNames = new HashSet<String>();
                        for (ConfigurationFinding fin : existingFindings) {
                            existingNames.add(fin.getConfigurationName());
                        }
                        // Any buffered name missing from the earlier set counts as a change. With
                        // earlier {fw, av} and buffered {fw, disk}, "disk" is missing, so added is
                        // true.
                        boolean added = !existingNames.containsAll(currentfinding.keySet());

                        // loop through all findings from earlier assessment with current finding
                        // reasons and state to see any change
                        for (ConfigurationFinding fin : existingFindings) {
                            // A null here means an earlier configuration was not reported in this
                            // run; that alone is not treated as a change.
                            ConfigurationFinding finding = currentfinding.get(fin.getConfigurationName());

                            // if the finding has modified just save all the changed findings and insert a new ID
                            // in findings groups reference table
                            // if there is no change in findings skip to next operation
                            if (added || finding != null && (finding.getState() != fin.getState()
                                    || !(finding.getReasonData().equals(fin.getReasonData())))) {

                                // On the first difference, every buffered finding of the asset is
                                // saved, not only the differing one. This keeps the new findings
                                // ID a complete set; break stops further comparisons.
                                m_configurationFindingRepository.save(currentfinding.values());
                                // insert latest assessment ID
                                group = new FindingsGroup.FindingsGroupBuilder()
                                        .groupID(assessment.getGroupID())
                                        .assetID(entry.getKey())
                                        .findingsID(assessment.getGroupID())
                                        .build();
                                findingsGroups.add(group);
                                currentfinding.clear();
                                changed = true;
                                break;
                            }
                        }
                        // Unchanged buffered findings are never written; the group row reuses the
                        // earlier findings ID, and the buffer is emptied at the end.
                        if (changed == false) {
                            group = new FindingsGroup.FindingsGroupBuilder()
                                    .groupID(assessment.getGroupID())
                                    .assetID(entry.getKey())
                                    .findingsID(existingFindingsID)
                                    .build();
                            findingsGroups.add(group);
                        }
                    }
                }
                // All group rows for this flush are saved in one call.
                m_findingsGroupRepository.save(findingsGroups);

                // Emptying the buffer makes a second call without new saves a no-op.
                configurationMap.clear();
            }
        }

        @Override
        public IAssessment getAssessment() {
            return assessment;
        }

        @Override
        public Collection<IConfigurationFinding> findByAsset(UUID assetID) {
            // Lookups go by group ID, which createNew sets to the assessment's own ID.
            return findFindingByAsset(assessment.getGroupID(), assetID);
        }

        @Override
        public Collection<IConfigurationFinding> findByConfiguration(String configurationName) {
            return findFindingByConfiguration(assessment.getGroupID(), configurationName);
        }

        public Collection<IConfiguration> findConfigurationsForAsset(UUID assetID) {
            Collection<Configuration> configuration = AssessmentServiceImpl.this.findConfigurationsForAsset(assessment.getGroupID(), assetID);
            // Copies into a new list only to expose the element type as IConfiguration.
            return new ArrayList<IConfiguration>(configuration);
        }

        /**
         * Scans all coverage summaries of this group for one whose name equals the
         * configuration's. If none matches, the builder is built with no counts set; if several
         * match, the last one wins.
         */
        public IAssessmentSummary findConfigurationAssessment(IConfiguration configuration) {
            Collection<ICoverageSummary> summaries = getCoverageSummaries();
            final ConfigurationAssessment.Builder builder = ConfigurationAssessment.builder();
            for (ICoverageSummary summary : summaries) {
                if (configuration.getName().equals(summary.getName()))
                {
                    builder.totalAssetCount((long) summary.getTotal())
                        .coveredAssetCount((long) summary.getCovered())
                            .coveredAssetPercentage(summary.getPercentageCovered());
                }
            }
            return builder.build();
        }

        @Override
        public Collection<UUID> findAllAssets() {
                return AssessmentServiceImpl.this.findAllAssets(assessment.getGroupID());
        }

        @Override
        public Collection<UUID> findAssetsByThreat(IThreat.Type threatType) {
            return AssessmentServiceImpl.this.findAssetsByThreat(assessment.getGroupID(), threatType);
        }

        @Override
        public Collection<ICoverageSummary> getCoverageSummaries() {
            return AssessmentServiceImpl.this.getCoverageSummaries(assessment.getGroupID());
        }

        /**
         * closeContext persists assessing = false only if the flag is still set; clearing it
         * afterwards makes any later save throw. Close does not write buffered findings;
         * saveFindingsToDatabase must be called for that.
         */
        public void close() {
            closeContext(this);
            assessing = false;
        }

        private Long getAssessmentId() {
            return assessment.getID();
        }

        private boolean isAssessing() {
            return assessing;
        }

        /**
         * Changes only the in-memory flag; the stored assessment is not updated.
         */
        public void setAssessing(boolean assessing) {
            this.assessing = assessing;
        }

        /**
         * The assessment entity whose group ID keys every write and lookup of this context.
         */
        private Assessment assessment;
        private boolean assessing;
        // modified configuration findings
        private Map<UUID, HashMap<String, ConfigurationFinding>> configurationMap;
    }

    /**
     * The assessment must be saved first because its generated ID exists only afterwards. That ID
     * then becomes the group ID: saved with ID 42, the group ID is 42 and new findings get
     * findings ID 42.
     */
    public UpdatableAssessmentContext createNew() {
        Assessment assessment =
                new Assessment.AssessmentBuilder().assessmentTime(DateUtils.now()).assessing(true).build();
        m_assessmentRepository.save(assessment);
        assessment.setGroupID(assessment.getID());

        return new JpaAssessmentContext(assessment, true);
    }

    @Override
    public AssessmentContext findMostRecentContext() {
        // Returns null when the repository finds no assessment.
        Assessment assessment = m_assessmentRepository.findMostRecentAssessment();
        if (assessment == null) {
            ms_logger.debug("No completed assessments in the database.");
            return null;
        }

        // The context's assessing flag follows the stored flag, so an assessment still open in the
        // database gets a context that accepts saves.
        return new JpaAssessmentContext(assessment, assessment.isAssessing());
    }

    @Override
    public AssessmentContext findContextByAssessment(IAssessment assessment) {

        if (assessment == null) {
            return null;
        }

        // The stored entity is loaded by ID instead of using the passed object, so the context
        // works on the repository's copy.
        Assessment myAssessment = m_assessmentRepository.findById(assessment.getID());
        return new JpaAssessmentContext(myAssessment, myAssessment.isAssessing());
    }

    @Override
    public AssessmentContext findLastContextByDate(Date date) {
        Assessment assessment = m_assessmentRepository.findLastAssessmentByDate(date);
        if (assessment == null) {
            ms_logger.debug("No assessment at or before {} in the database.", date);
            return null;
        }

        return new JpaAssessmentContext(assessment, assessment.isAssessing());
    }

    public Collection<IAssessment> findAllAssessments() {
       // The cast requires the repository bean to also implement AssessmentRepositoryCustom. The
       // result is an unmodifiable view.
       List<Assessment> assessments = ((AssessmentRepositoryCustom) m_assessmentRepository).findAll();
       return Collections.unmodifiableCollection(assessments);
    }

   public Collection<IAssessment> findActiveAssessments() {
       List<Assessment> assessments = m_assessmentRepository.findAllAssessing();
       return Collections.unmodifiableCollection(assessments);
   }

    @Override
    public IAssessment findMostRecentAssessment() {
        Assessment assessment = m_assessmentRepository.findMostRecentAssessment();
        if (assessment == null) {
            ms_logger.debug("No completed assessments in the database.");
            return null;
        }

        return assessment;
    }

    /**
     * Returns null when no scope is set up for the threat type; otherwise the first assessment for
     * that scope's ID.
     */
    public IAssessment findFirstAssessment(IThreat.Type threatType) {
        // No scope is set up for this threat.
        if(m_scopeService.getScope(threatType).isEmpty()) {
           return null;
        }
        return m_assessmentRepository.findFirstAssessmentForScope(m_scopeService.getScope(threatType).getScopeID());
    }

    public IAssessment findAssessmentById(long id) {
        return m_assessmentRepository.findOne(id);
    }

    public IAssessment findPrecedingDayAssessment(IAssessment assessment) {
        if (assessment == null) {
            return null;
        }

        // Returns null when the repository finds no earlier-day assessment.
        Assessment myAssessment = m_assessmentRepository.findMostRecentAssessmentFromPrecedingDay(assessment);
        if (myAssessment == null) {
            ms_logger.debug("No preceding assessment in the database.");
            return null;
        }

        return myAssessment;
    }

    public AssessmentContext findPrecedingDayContext(AssessmentContext ctx) {
        if (ctx == null) {
            return null;
        }

        // Looks up the day before the context's assessment and wraps the result with its stored
        // assessing flag.
        Assessment assessment = m_assessmentRepository.findMostRecentAssessmentFromPrecedingDay(ctx.getAssessment());
        if (assessment == null) {
            ms_logger.debug("No preceding assessment in the database.");
            return null;
        }

        return new JpaAssessmentContext(assessment, assessment.isAssessing());
    }

    @Override
    public Collection<IAssessment> findDailyAssessments(Date startDay, Date endDay) {
        // Keeps the latest assessment of each day from startDay through endDay, both days
        // included. The loop expects assessments in ascending time order. Example: Mon 09:00, Mon
        // 17:00, Tue 10:00, Wed 08:00 with start Mon and end Tue gives [Mon 17:00, Tue 10:00]. Wed
        // 08:00 first adds Tue 10:00, then stops the loop.
        DateUtils.SameDayChecker dayUtil = new DateUtils.SameDayChecker();
        Collection<IAssessment> assessments = findAllAssessments();
      
        Collection<IAssessment> rval = new ArrayList<IAssessment>();
        // The most recent assessment on any given day is stored in this variable.
        IAssessment prev = null;
        for(IAssessment assessment : assessments) {
           // Skip assessments before the starting date.
           if(assessment.getAssessmentTime().before(startDay) &&
                    !dayUtil.sameDay(startDay, assessment.getAssessmentTime())) {
              // Only earlier days are skipped, so any time on startDay itself is kept.
              continue;
           }
            
           // If our significant assessment changes, add the old one for this
           // day (at most one) to our return value.
           if(prev != null && !dayUtil.sameDay(prev.getAssessmentTime(), 
                   assessment.getAssessmentTime())) {
              // A new day has started, so the previous day's latest assessment is final.
              rval.add(prev);
           }
           
           // Once we've gone beyond the ending date, return what we have.
           if(assessment.getAssessmentTime().after(endDay) &&
                    !dayUtil.sameDay(endDay, assessment.getAssessmentTime())) {
              // prev is cleared so the out-of-range assessment is not added after the loop; the
              // last in-range day was already added just above.
              prev = null;
              break;
           }
            
           // We haven't crossed the ending date yet, so set this as our
           // most recent assessment for this day.
           prev = assessment;
        }
        // Always include the last day's assessment that might not have
        // been added yet.
        if(prev != null) {
           rval.add(prev);
        }
        return rval;
    }

    @PostConstruct
    public void listenToAssessmentService() {
        // Registration runs once after injection, so completed data origins reach originCompleted
        // from then on.
        m_assetService.addDataOriginListener(this);
    }

    public void originCompleted(DataOriginEvent event) {
        // Passes the completed event's data origin to the security control assessor.
        m_securityControlAssessor.assessAssets(event.getDataOrigin());
    }

    private void closeContext(JpaAssessmentContext context) {
        // if context is already closed, do not re-save
        if (context.isAssessing()) {

            Assessment assessment = (Assessment) context.getAssessment();
            if (assessment != null) {
                assessment.setGroupID(context.getAssessment().getGroupID());
                // The closed flag is persisted, so contexts loaded later get assessing = false and
                // reject saves.
                assessment.setAssessing(false);
                m_assessmentRepository.save(assessment);
            } else {
                ms_logger.debug("Context for {} is not found in database; failed closeContext", context.getAssessmentId());
            }

        } else {
            ms_logger.debug("Context for {} is not assessing; failed closeContext", context.getAssessmentId());
        }

    }

    private Collection<IConfigurationFinding> findFindingByAsset(Long groupID, UUID assetID) {
        Collection<ConfigurationFinding> findings = m_configurationFindingRepository.findByAssetIDAndGroupID(assetID, groupID);
        return Collections.unmodifiableCollection(findings);
    }

    private Collection<IConfigurationFinding> findFindingByConfiguration(Long assessmentID, String configurationName) {
        // Leaving the IN clause empty will cause this to never return results.
        List<Long> scopes = m_scopeService.getAllScopeIDs();
        if(scopes.isEmpty()) {
            return Collections.emptyList();
        }
        Collection<ConfigurationFinding> findings = m_configurationFindingRepository.findByConfigurationNameAndGroupIDAndScopeIDsIn(configurationName, assessmentID, scopes);
        return Collections.unmodifiableCollection(findings);
    }

    private Collection<ICoverageSummary> getCoverageSummaries(Long groupID) {
        // Folds per-state count rows into one summary per configuration name; rows for a name must
        // be next to each other. TRUE goes to T and NOT_APPLICABLE to NA, by assignment, while
        // every other state is added into F. Rows (fw, TRUE, 5), (fw, NOT_APPLICABLE, 1), two
        // other fw states with 2 and 3, and (av, TRUE, 4) give fw T5 F5 NA1 and av T4 F0 NA0.
        Collection<ConfigurationStateCount> entries = m_configurationFindingRepository.findSummariesByGroupAndScopeIDIn(groupID,m_scopeService.getAllScopeIDs());
        if (entries == null) {
            return Collections.EMPTY_LIST;
        }

        Collection<ICoverageSummary> summaries = new ArrayList<ICoverageSummary>();
        ConfigurationStateCount lastEntry = null;
        int T = 0, F = 0, NA = 0;
        for(ConfigurationStateCount entry : entries) {
            // A name change closes the previous name's summary and resets the counters.
            if (lastEntry != null &&
                    ! lastEntry.getName().equals(entry.getName())) {
                summaries.add(new DefaultCoverageSummary(lastEntry.getName(), T, F, NA));
                T = 0;
                F = 0;
                NA = 0;
            }
            if (ConfigurationStates.TRUE.name().equals(entry.getState())) {
                T = entry.getCount().intValue();
            } else if (ConfigurationStates.NOT_APPLICABLE.name().equals(entry.getState())) {
                NA = entry.getCount().intValue();
            } else {
                F += entry.getCount().intValue();
            }
            lastEntry = entry;
        }
        // The last name's summary is added here, since no following row triggers it.
        if (lastEntry != null) {
            summaries.add(new DefaultCoverageSummary(lastEntry.getName(), T, F, NA));
        }

        return Collections.unmodifiableCollection(summaries);
    }

    /**
     * Collects the distinct configuration names of the asset's findings in this group and loads
     * their configuration records by name. Names without a record are simply absent.
     */
    private Collection<Configuration> findConfigurationsForAsset(Long findingsID, UUID assetID) {
        Collection<? extends IConfigurationFinding> findings = findFindingByAsset(findingsID, assetID);
        Set<String> names = new HashSet<String>(findings.size());
        for (IConfigurationFinding finding : findings) {
            names.add(finding.getConfigurationName());
        }
        return m_configurationRepository.findByNameIn(names);
    }
    /**
     * Lists the assets with a findings group row in this group, then keeps only those in the
     * threat type's scope. Duplicate group rows would give duplicate UUIDs.
     */
    private Collection<UUID> findAssetsByThreat(Long groupID, IThreat.Type threatType) {
        // use the findingsGroup table to get asset IDs
        Collection<UUID> uuids = new ArrayList<UUID>();
        Collection<FindingsGroup> groupEntries = m_findingsGroupRepository.findByGroupID(groupID);
        for (FindingsGroup findingsGroup : groupEntries) {
           uuids.add(findingsGroup.getAssetID());
        }
        uuids.retainAll(m_scopeService.getScope(threatType).getAssetIDs());
        return Collections.unmodifiableCollection(uuids);
    }
    /**
     * Same as findAssetsByThreat without the scope filter.
     */
    private Collection<UUID> findAllAssets(Long groupID) {
        // use the findingsGroup table to get asset IDs
        Collection<UUID> uuids = new ArrayList<UUID>();
        Collection<FindingsGroup> groupEntries = m_findingsGroupRepository.findByGroupID(groupID);
        for (FindingsGroup findingsGroup : groupEntries) {
           uuids.add(findingsGroup.getAssetID());
        }
        return Collections.unmodifiableCollection(uuids);
   }

    private static final Logger ms_logger = LoggerFactory.getLogger(AssessmentServiceImpl.class);

    @Autowired
    private AssessmentRepository m_assessmentRepository;
    @Autowired
    private ConfigurationRepository m_configurationRepository;
    @Autowired
    private ConfigurationFindingRepository m_configurationFindingRepository;
    @Autowired
    private AssetScoreRepository m_assetScoreRepository;
    
    /**
     * Used only to register this service as a data-origin listener.
     */
    @Autowired
    private IAssetService m_assetService;
    
    @Autowired
    private FindingsGroupRepository m_findingsGroupRepository;

    /**
     * Used only in originCompleted.
     */
    @Autowired
    private ISecurityControlAssessor m_securityControlAssessor;
    
    /**
     * Supplies the scope IDs and per-threat scopes that filter findings, coverage and asset
     * queries.
     */
    @Autowired
    private IScopeService m_scopeService;
}
