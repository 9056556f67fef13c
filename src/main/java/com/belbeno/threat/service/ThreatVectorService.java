/*
 * Declares lookups for threat vectors: one by name, all of them, and the configurations tied to a
 * vector's name.
 */
package com.belbeno.threat.service;

import com.belbeno.threat.model.IConfiguration;
import com.belbeno.threat.model.IThreatVector;

import java.util.Collection;

public interface ThreatVectorService {
    public IThreatVector findByName(String name);
    public Collection<IThreatVector> findAllThreatVectors();
    public Collection<IConfiguration> findConfigurationsForName(String threatVectorName);
}
