/*
 * Serves guidance lookups keyed either by a ThreatFacet and a name or by the chain of threat type,
 * vector, control and configuration names. Facet lookups return an IGuidanceResults bundle, the
 * attached configurations or asset ids. The name-chain lookups also take a Locale and return
 * Guidance DTOs or a map of names to integer step counts.
 */
package com.belbeno.threat.service;

import com.belbeno.controls.dto.Guidance;
import com.belbeno.threat.model.IConfiguration;
import com.belbeno.threat.model.IGuidance;
import com.belbeno.threat.model.IThreat;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public interface GuidanceService {
    public IGuidance findGuidanceByName(String name);
    public IGuidanceResults retrieveGuidance(ThreatFacet facet, String name, boolean  includeChildren);
    public Collection<IConfiguration> findAttachedSecurityConfigurations(String name);
    public Collection<UUID> getAssetsByFacet(ThreatFacet facet, String name);
    public Collection<Guidance> getGuidances(IThreat.Type threatType, String threatVectorName, String securityControlName, String configurationName, String name, Locale locale);
    public Map<String, Integer> getStepsToNext(IThreat.Type threatType, String threatVectorName, String securityControlName, String configurationName, Locale locale);
}
