/*
 * Looks up configurations: all of them, one by name, or those matching a ThreatFacet and name
 * pair.
 */
package com.belbeno.threat.service;

import com.belbeno.threat.model.IConfiguration;

import java.util.Collection;

public interface ConfigurationService {
    public Collection<IConfiguration> findAllConfigurations();
    public IConfiguration findByName(String name);
    public Collection<IConfiguration> getConfigurations(ThreatFacet facet, String name);
}
