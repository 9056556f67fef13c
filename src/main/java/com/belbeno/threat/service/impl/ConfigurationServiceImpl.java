/*
 * Looks up configurations: all of them, one by name, or those linked to a named item of a threat
 * facet. getConfigurations dispatches on the facet. Threat vectors and threats go to their own
 * services, security controls and configurations are read from repositories, and facets that
 * cannot hold configurations are refused. Public methods run in read-only transactions of the
 * named manager.
 */
package com.belbeno.threat.service.impl;

import com.belbeno.threat.model.Configuration;
import com.belbeno.threat.model.IConfiguration;
import com.belbeno.threat.model.SecurityControl;
import com.belbeno.threat.repository.ConfigurationRepository;
import com.belbeno.threat.repository.SecurityControlRepository;
import com.belbeno.threat.service.ConfigurationService;
import com.belbeno.threat.service.ThreatFacet;
import com.belbeno.threat.service.ThreatService;
import com.belbeno.threat.service.ThreatVectorService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional (value = "threatTransactionManagerFactory", readOnly = true)
public class ConfigurationServiceImpl
        implements ConfigurationService
{
    @Override
    public Collection<IConfiguration> findAllConfigurations()
    {
        Collection<IConfiguration> configurations = new ArrayList<>();

        // Copies the repository's iterable into a new list so callers get a Collection. A null
        // iterable yields an empty list.
        Iterable<Configuration> allConfigs = m_configurationRepository.findAll();

        if (allConfigs != null)
        {
            for (Configuration config : allConfigs)
            {
                configurations.add(config);
            }
        }

        return configurations;
    }

    @Override
    public IConfiguration findByName(String name)
    {
        return m_configurationRepository.findByName(name);
    }

    @Override
    public Collection<IConfiguration> getConfigurations(ThreatFacet facet, String name)
    {
        // The name is checked before the facet, so a null name fails with a NullPointerException
        // even for refused facets. A null facet passes the next check and then fails in the
        // switch, because switching on a null enum throws NullPointerException.
        Objects.requireNonNull(name, "Threat facet name must not be null");

        // ASSET and CONFIGURATION_OVERALL are rejected with IllegalArgumentException instead of
        // yielding an empty set.
        if (facet == ThreatFacet.ASSET || facet == ThreatFacet.CONFIGURATION_OVERALL)
        {
            throw new IllegalArgumentException("Cannot retrieve configurations for threat facet " + facet.name());
        }

        switch (facet)
        {
            case THREAT_VECTOR:
                return m_threatVectorService.findConfigurationsForName(name);

            case THREAT:
                return m_threatService.findConfigurationsForName(name);

            case SECURITY_CONTROL:
                // An unknown control name breaks out to the empty set at the end instead of
                // returning null.
                SecurityControl securityControl = m_securityControlRepository.findByName(name);
                if(securityControl != null) {
                    return securityControl.getConfigurations();
                }
                break;

            case CONFIGURATION:
                // Holds zero or one configuration, so a missing name gives an empty set, not null.
                Collection<IConfiguration> configurations = new HashSet<>();
                IConfiguration configuration = m_configurationRepository.findByName(name);
                if(configuration != null) {
                    configurations.add(configuration);
                }
                return configurations;

            default:
                break;
        }

        // Every other facet, and an unknown security control, ends here with a new mutable empty
        // set.
        return new HashSet<>();
    }

    @Autowired
    private ConfigurationRepository m_configurationRepository;

    @Autowired
    private ThreatVectorService m_threatVectorService;

    @Autowired
    private ThreatService m_threatService;

    @Autowired
    private SecurityControlRepository m_securityControlRepository;
}
