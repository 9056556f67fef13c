/*
 * Looks up threats as IThreat models, by name or all at once, and lists the configurations for a
 * threat name. It also returns Threat DTOs for a given Locale, built from a type or from an
 * IThreat.
 */
package com.belbeno.threat.service;

import com.belbeno.controls.dto.Threat;
import com.belbeno.threat.model.IConfiguration;
import com.belbeno.threat.model.IThreat;

import java.util.Collection;
import java.util.Locale;

public interface ThreatService {
    public IThreat findByName(String name);
    public Collection<IThreat> findAllThreats();
    public Collection<IConfiguration> findConfigurationsForName(String threatName);
    public Collection<Threat> getThreats(Locale locale);
    public Threat getThreat(IThreat.Type threatType, Locale locale);
    public Threat getThreat(IThreat threat, Locale locale);

}
