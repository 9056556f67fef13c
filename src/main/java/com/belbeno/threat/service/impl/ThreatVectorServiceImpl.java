/*
 * Read-only service over threat vectors. Single lookups and listings go straight to the vector
 * repository. Configurations for a vector come from the security-control service, which supplies
 * the controls tied to that vector, and are merged across every control it returns. All public
 * methods run in read-only transactions of the named transaction manager.
 */
package com.belbeno.threat.service.impl;

import com.belbeno.threat.model.IConfiguration;
import com.belbeno.threat.model.ISecurityControl;
import com.belbeno.threat.model.IThreatVector;
import com.belbeno.threat.model.ThreatVector;
import com.belbeno.threat.repository.ThreatVectorRepository;
import com.belbeno.threat.service.SecurityControlService;
import com.belbeno.threat.service.ThreatVectorService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(value = "threatTransactionManagerFactory", readOnly = true)
public class ThreatVectorServiceImpl implements ThreatVectorService {

    /*
     * (non-Javadoc)
     *
     * @see com.belbeno.threat.service.ThreatVectorService#findByName(java.lang.String)
     */
    @Override
    public ThreatVector findByName(final String name) {
        return m_threatVectorRepository.findByName(name);
    }

    /**
     * Copies the repository's Iterable into a new list, so callers get a Collection typed to the
     * interface. A null result from the repository yields an empty list rather than null.
     */
    public Collection<IThreatVector> findAllThreatVectors() {
        final Collection<IThreatVector> vectors = new ArrayList<IThreatVector>();
        final Iterable<ThreatVector> allVectors = m_threatVectorRepository.findAll();
        if (allVectors != null) {
            for (final ThreatVector vector : allVectors) {
                vectors.add(vector);
            }
        }
        return vectors;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.belbeno.threat.service.ThreatVectorService#findConfigurationsForName(java.lang.String)
     */
    @Override
    public Collection<IConfiguration> findConfigurationsForName( String name ) {
        final Collection<ISecurityControl> securityControls = m_securityControlService.findForThreatVector(name);
        // A set collapses configurations shared by several controls, using the configurations'
        // equals and hashCode. If two controls both list the same configuration, it is returned
        // once.
        final Set<IConfiguration> configurations = new HashSet<IConfiguration>();
        for (final ISecurityControl securityControl : securityControls) {
            configurations.addAll(securityControl.getConfigurations());
        }
        return configurations;
    }

    @Autowired
    private ThreatVectorRepository m_threatVectorRepository;

    @Autowired
    private SecurityControlService m_securityControlService;
}
