/*
 * Supplies the coverage-calculation IModel for a threat type or for a single threat vector.
 */
package com.belbeno.threat.service;

import com.belbeno.coveragecalc.spi.model.IModel;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.model.IThreatVector;

public interface IModelFactory {
    IModel getModelForThreat(IThreat.Type threatType);
    IModel getModelForThreatVector(IThreatVector threatVector);
}
