/*
 * Bundles a guidance query's facet and name with its calculator IResults, the guidance list and a
 * map of names to improvement grades.
 */
package com.belbeno.threat.service;

import com.belbeno.coveragecalc.spi.results.IResults;
import com.belbeno.threat.model.IGuidance;

import java.util.List;
import java.util.Map;

public interface IGuidanceResults {
    ThreatFacet getFacet();
    String getName();
    IResults getCalculatorResults();
    List<IGuidance> getGuidance();
    Map<String, Double> getImprovementGrades();
}
