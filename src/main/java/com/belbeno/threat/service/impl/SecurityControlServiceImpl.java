/*
 * Reads security controls and changes whether they are enabled, through Spring Data repositories.
 * Lookups resolve a threat or threat vector by name and gather its controls. Controls that several
 * vectors share are merged into one insertion-ordered set. postControls applies enabled flags from
 * client DTOs and, only when at least one flag really changes, saves the controls, publishes a
 * state-change event and rescores all assets. getControls and getControlsByThreatType turn
 * entities back into name-and-enabled DTOs.
 */
package com.belbeno.threat.service.impl;

import com.belbeno.controls.dto.SecurityControlDto;
import com.belbeno.threat.model.ISecurityControl;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.model.IThreatVector;
import com.belbeno.threat.model.SecurityControl;
import com.belbeno.threat.model.Threat;
import com.belbeno.threat.model.ThreatVector;
import com.belbeno.threat.repository.SecurityControlRepository;
import com.belbeno.threat.repository.ThreatRepository;
import com.belbeno.threat.repository.ThreatVectorRepository;
import com.belbeno.threat.service.IAssetScoringService;
import com.belbeno.threat.service.IEventService;
import com.belbeno.threat.service.SecurityControlService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every method runs in a read-only transaction unless it overrides this, as postControls does.
 */
@Service
@Transactional(value = "threatTransactionManagerFactory", readOnly = true)
public class SecurityControlServiceImpl implements SecurityControlService {

  @Autowired
  private SecurityControlRepository m_securityControlRepository;
  @Autowired
  private ThreatVectorRepository     m_threatVectorRepository;
  @Autowired
  private ThreatRepository           m_threatRepository;
  @Autowired
  private IEventService              m_eventService;
  @Autowired
  private IAssetScoringService       m_assetScoringService;

  @Override
  public Set<ISecurityControl> findForThreatVector(String name) {
    // An unknown vector name yields an immutable empty set instead of null.
    final ThreatVector threatVector = m_threatVectorRepository.findByName(name);
    if (threatVector != null)
      return threatVector.getEnabledSecurityControls();
    else
      return Collections.emptySet();
  }

  @Override
  public Set<ISecurityControl> findForThreat(IThreat.Type threatType) {
    final Threat t = m_threatRepository.findByName(threatType.getName());
    if (t != null) {
      // A LinkedHashSet keeps the order of the first occurrence and stores a control shared by
      // several vectors only once. Deduplication depends on the control's equals method.
      final Set<ISecurityControl> set = new LinkedHashSet<ISecurityControl>();
      for (IThreatVector threatVector : t.getThreatVectors()) {
        set.addAll(threatVector.getEnabledSecurityControls());
      }
      return set;
    } else {
      return Collections.emptySet();
    }
  }
  
  /**
   * Differs from findForThreat only in gathering every control, enabled or not.
   * getControlsByThreatType relies on this, so disabled controls still reach the client.
   */
  public Set<ISecurityControl> findAllForThreat(IThreat.Type threatType) {
    final Threat t = m_threatRepository.findByName(threatType.getName());
    if (t != null) {
      final Set<ISecurityControl> set = new LinkedHashSet<ISecurityControl>();
      for (IThreatVector threatVector : t.getThreatVectors()) {
        set.addAll(threatVector.getSecurityControls());
      }
      return set;
    } else {
      return Collections.emptySet();
    }
  }

  @Override
  public SecurityControl findByName(String name) {
    return m_securityControlRepository.findByName(name);
  }

  @Override
  public Collection<ISecurityControl> findAllSecurityControls() {
    final Collection<ISecurityControl> controls = new ArrayList<ISecurityControl>();
    // A null Iterable from the repository is treated as no rows, giving an empty mutable list.
    final Iterable<SecurityControl> i = m_securityControlRepository.findAll();
    if (i != null) {
      final Iterator<SecurityControl> iter = i.iterator();
      while (iter.hasNext()) {
        controls.add(iter.next());
      }
    }
    return controls;
  }

  @Override
  public Collection<ISecurityControl> findAllEnabledSecurityControls() {
    // The repository returns concrete SecurityControl objects, so they are copied into a new list
    // typed by the interface.
    final Collection<SecurityControl> rval = m_securityControlRepository.findByEnabled(true);
    return new ArrayList<ISecurityControl>(rval);
  }

  public Collection<ISecurityControl> findForConfigurationName(String name) {
    Collection<SecurityControl> securityControls = m_securityControlRepository.findByConfigurationsName(name);
    return new ArrayList<ISecurityControl>(securityControls);
  }

  /**
   * NOT_SUPPORTED runs this without a transaction, so the read-only class setting does not block
   * the saves. saveControlChanges is invoked directly on this object, not through the Spring
   * proxy, so it runs under the same setting.
   */
  @Transactional(value = "threatTransactionManagerFactory", propagation = Propagation.NOT_SUPPORTED)
  public void postControls(final List<SecurityControlDto> controls) {
    // Rescoring is skipped when nothing changed, for example when every DTO repeats the current
    // enabled flag.
    if (saveControlChanges(controls))
      m_assetScoringService.scoreAll();

  }

  /**
   * Returns true only if at least one control's enabled flag differed from its DTO and was saved.
   * DTO names with no matching control are logged and skipped, not treated as failures.
   */
  private boolean saveControlChanges(List<SecurityControlDto> controls) {
    final List<SecurityControl> modifiedControls = new ArrayList<SecurityControl>();

    for (SecurityControlDto dto : controls) {
      SecurityControl securityControl = m_securityControlRepository.findByName(dto.getName());
      if (securityControl != null) {
        // Only real changes are collected. A DTO that sets enabled=true on a control that is
        // already enabled adds nothing, so it triggers no save, event or rescore.
        if (securityControl.isEnabled() != dto.isEnabled()) {
          securityControl.setEnabled(dto.isEnabled());
          modifiedControls.add(securityControl);
        }
      } else {
        ms_logger.error("Did not find security control {} in the database!", dto.getName());
      }
    }

    if (!modifiedControls.isEmpty()) {
      // All changed controls are saved in one batch before the event is published, so listeners
      // see the state that was saved.
      m_securityControlRepository.save(modifiedControls);
      m_eventService.securityControlsStateModified(null, "system", modifiedControls);
      ms_logger.info("saved {} security controls", modifiedControls.size());
      return true;
    } else {
      return false;
    }
  }

  public Collection<SecurityControlDto> getControls() {
    final Collection<ISecurityControl> securityControls = findAllSecurityControls();
    return cleanUpFoundControls(securityControls);
  }

  public Collection<SecurityControlDto> getControlsByThreatType(IThreat.Type threatType) {
    final Collection<ISecurityControl> securityControls = findAllForThreat(threatType);
    return cleanUpFoundControls(securityControls);
  }

  private Collection<SecurityControlDto> cleanUpFoundControls(
      final Collection<ISecurityControl> securityControls) {
    // An empty input returns the shared immutable empty list, not a new mutable one.
    if (securityControls.isEmpty()) {
      return Collections.emptyList();
    } else {
      final Collection<SecurityControlDto> securityControlDto =
          new ArrayList<SecurityControlDto>(securityControls.size());
      for (ISecurityControl securityControl : securityControls) {
        // Only the name and the enabled flag are carried into the DTO.
        final SecurityControlDto dto =
            new SecurityControlDto(securityControl.getName(), securityControl.isEnabled());
        securityControlDto.add(dto);
      }
      return securityControlDto;
    }
  }

  private static Logger ms_logger = LoggerFactory.getLogger(SecurityControlServiceImpl.class);

}
