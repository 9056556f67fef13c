/*
 * Exposes calculator output: overall and maximum scores, plus per-facet scores and
 * CalculatorAssessment values keyed by ThreatFacet and name. It also gives the facet names each of
 * these covers and collections of asset ids.
 */
package com.belbeno.threat.service;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;

public interface ICalculatorResults {
    double getOverallScore();

    double getMaxScore();

    Double getFacetScore(ThreatFacet facet, String name);

    CalculatorAssessment getFacetAssessment(ThreatFacet facet, String name);

    Set<String> getFacetNamesForScores(ThreatFacet facet);

    Set<String> getFacetNamesForAssessments(ThreatFacet facet);

    Collection<UUID> getNonCoveredAssets(String name);

    Collection<UUID> getAllAssets();
}
