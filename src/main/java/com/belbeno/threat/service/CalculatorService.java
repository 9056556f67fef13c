/*
 * Turns an AssessmentContext into IResults, scoped either to a single threat vector or to a whole
 * threat type.
 */
package com.belbeno.threat.service;

import com.belbeno.coveragecalc.spi.results.IResults;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.model.IThreatVector;

public interface CalculatorService {

    IResults calculateResultsByThreatVector(AssessmentContext context, IThreatVector threatVector);

    IResults calculateOverallResults(AssessmentContext context, IThreat.Type threatType);
}
