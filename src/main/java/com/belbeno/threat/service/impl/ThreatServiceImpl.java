/*
 * Answers threat queries and builds localized threat DTOs graded by coverage. The coverage summary
 * comes from the most recent assessment context, or an empty summary if there is none. For each
 * threat, it and each of its vectors is evaluated against that summary through a model from
 * IModelFactory. The floor of each score becomes the grade. getThreats builds the summary once and
 * reuses it for every threat. Threats whose models fail to load are logged and skipped.
 */
package com.belbeno.threat.service.impl;

import com.belbeno.controls.dto.ThreatVector;
import com.belbeno.coveragecalc.spi.ResultsFactory;
import com.belbeno.coveragecalc.spi.coverage.ICoverageSummaries;
import com.belbeno.coveragecalc.spi.model.IModel;
import com.belbeno.coveragecalc.spi.results.IResults;
import com.belbeno.threat.model.IConfiguration;
import com.belbeno.threat.model.ISecurityControl;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.model.IThreatVector;
import com.belbeno.threat.model.Threat;
import com.belbeno.threat.repository.ThreatRepository;
import com.belbeno.threat.service.AssessmentContext;
import com.belbeno.threat.service.AssessmentService;
import com.belbeno.threat.service.ICoverageSummaryService;
import com.belbeno.threat.service.IModelFactory;
import com.belbeno.threat.service.SecurityControlService;
import com.belbeno.threat.service.ThreatService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * All methods run in read-only transactions.
 */
@Service
@Transactional(value = "threatTransactionManagerFactory", readOnly = true)
public class ThreatServiceImpl implements ThreatService {

  @Override
  public Threat findByName(String name) {
    return m_repository.findByName(name);
  }

  @Override
  public Collection<IThreat> findAllThreats() {
    final Collection<IThreat> threats = new ArrayList<IThreat>();
    // A null Iterable from the repository produces an empty list.
    final Iterable<Threat> i = m_repository.findAll();
    if (i != null) {
      final Iterator<Threat> iter = i.iterator();
      while (iter.hasNext()) {
        threats.add(iter.next());
      }
    }
    return threats;
  }

  @Override
  public Collection<IConfiguration> findConfigurationsForName(String threatName) {
    // Only enabled controls are considered, because findForThreat gathers the enabled controls of
    // each vector.
    final Collection<ISecurityControl> securityControls =
        m_securityControlService.findForThreat(IThreat.Type.getThreatType(threatName));
    // The HashSet removes configurations that several controls share.
    final Set<IConfiguration> configurations = new HashSet<IConfiguration>(securityControls.size());
    for (ISecurityControl securityControl : securityControls) {
      configurations.addAll(securityControl.getConfigurations());
    }
    return configurations;
  }

  public com.belbeno.controls.dto.Threat getThreat(IThreat.Type type, Locale locale) {
    // Returns null when no threat is stored under the type's name.
    final IThreat threat = m_repository.findByName(type.getName());
    if (threat != null) {
      return getThreat(threat, locale);
    }
    return null;
  }

  public com.belbeno.controls.dto.Threat getThreat(IThreat threat, Locale locale) {
    // Without an assessment context, EMPTY_SUMMARY is used, so grades still come from the models
    // evaluated against empty coverage.
    final AssessmentContext ctx = m_assessmentService.findMostRecentContext();
    if (ctx != null) {
      return getThreat(threat, m_configSummaryService.createConfigurationCoverageSummary(ctx),
          locale);
    } else {
      return getThreat(threat, ICoverageSummaries.EMPTY_SUMMARY, locale);
    }
  }

  public Collection<com.belbeno.controls.dto.Threat> getThreats(Locale locale) {
    final AssessmentContext ctx = m_assessmentService.findMostRecentContext();
    final ICoverageSummaries summaries;
    if (ctx != null) {
      summaries = m_configSummaryService.createConfigurationCoverageSummary(ctx);
    } else {
      summaries = ICoverageSummaries.EMPTY_SUMMARY;
    }

    final List<com.belbeno.controls.dto.Threat> sumThreats =
        new ArrayList<com.belbeno.controls.dto.Threat>();
    // Threats whose DTO construction failed come back as null and are left out, so the result may
    // hold fewer entries than the repository.
    for (IThreat threat : m_repository.findAll()) {
      final com.belbeno.controls.dto.Threat threatScoreDto = getThreat(threat, summaries, locale);
      if (threatScoreDto != null) {
        sumThreats.add(threatScoreDto);
      }
    }

    return sumThreats;
  }

  /**
   * An IOException from creating the DTOs or loading a model is logged and becomes a null return,
   * and the caller decides whether to skip it.
   */
  private com.belbeno.controls.dto.Threat getThreat(final IThreat threat,
      final ICoverageSummaries summaries, Locale locale) {
    try {
      final com.belbeno.controls.dto.Threat threatScoreDto =
          com.belbeno.controls.dto.Threat.create(threat.getName(), locale);
      final IModel threatModel = m_modelFactory.getModelForThreat(threat.getType());
      final IResults threatResults = ResultsFactory.getResults(threatModel, summaries);
      ms_logger.debug("{} Results: {}", threat.getName(), threatResults);
      // The grade is the floored score cast to int, so 73.9 becomes 73. LastGrade is always set to
      // -1 here.
      threatScoreDto.setGrade((int) Math.floor(threatResults.getScore()));
      threatScoreDto.setLastGrade(-1);

      final List<ThreatVector> vectors = new ArrayList<ThreatVector>();
      for (IThreatVector tv : threat.getThreatVectors()) {
        final ThreatVector tvScoreDto = ThreatVector.create(tv.getName(), locale);
        // Each vector gets its own model and is evaluated against the same summaries as its
        // threat, so threat and vector grades come from one coverage snapshot.
        final IModel tvModel = m_modelFactory.getModelForThreatVector(tv);
        final IResults tvResults = ResultsFactory.getResults(tvModel, summaries);
        ms_logger.debug("{} Results: {}", tv.getName(), tvResults);

        tvScoreDto.setGrade((int) Math.floor(tvResults.getScore()));
        tvScoreDto.setLastGrade(-1);
        vectors.add(tvScoreDto);
      }
      threatScoreDto.setVectors(vectors);
      return threatScoreDto;
    } catch (IOException e) {
      ms_logger.error("Threat or Threat Vector JSON parsing/mapping errors: " + e);
    }
    return null;
  }

  @Autowired
  private ThreatRepository        m_repository;
  @Autowired
  private IModelFactory           m_modelFactory;
  @Autowired
  private ICoverageSummaryService m_configSummaryService;
  @Autowired
  private AssessmentService       m_assessmentService;
  @Autowired
  private SecurityControlService  m_securityControlService;

  private static final Logger     ms_logger = LoggerFactory.getLogger(ThreatServiceImpl.class);

}
