/*
 * Holds the outcome of one threat calculation: an overall score with its maximum, per-facet scores
 * and assessments keyed first by facet and then by name, and asset UUID collections per
 * configuration. Setters create each facet's inner map on first use. Getters supply defaults for
 * missing entries, such as 0.0, an empty assessment or an empty list. getFacetScore falls back to
 * the assessment only when the facet has no score map at all. Two printers render the ASSET
 * scores, and the THREAT and THREAT_VECTOR assessment scores, as JSON-like text.
 */
package com.belbeno.threat.service.impl;

import com.belbeno.threat.service.CalculatorAssessment;
import com.belbeno.threat.service.ICalculatorResults;
import com.belbeno.threat.service.ThreatFacet;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CalculatorResults
        implements ICalculatorResults
{
    @Override
    public double getOverallScore()
    {
        return m_overallScore;
    }

    @Override
    public double getMaxScore()
    {
        return m_maxScore;
    }

    /**
     * Once the facet has a score map, the score comes from that map even if the name is missing
     * from it. Only when the facet has no score map is the assessment's score used. A null or NaN
     * result becomes 0.0, so setFacetScore(facet, name, Double.NaN) reads back as 0.0.
     */
    @Override
    public Double getFacetScore(ThreatFacet facet, String name)
    {
        Map<String, Double> map = m_facetScores.get(facet);

        Double score = null;

        if (map != null)
        {
            score = map.get(name);
        }
        else
        {
            CalculatorAssessment summary = getFacetAssessment(facet, name);

            if (summary != null)
            {
                score = summary.getScore();
            }
        }

        return score != null && !score.isNaN() ? score : 0.0;
    }

    /**
     * Returns EMPTY_ASSESSMENT when nothing was ever stored for the facet, but null when the
     * facet's map exists and lacks the name, including after clearFacetScores empties it, so
     * callers must handle both cases.
     */
    @Override
    public CalculatorAssessment getFacetAssessment(ThreatFacet facet, String name)
    {
        Map<String, CalculatorAssessment> map = m_facetAssessments.get(facet);

        return map != null ? map.get(name) : CalculatorAssessment.EMPTY_ASSESSMENT;
    }

    /**
     * Builds a new mutable set with the union of scored names and assessed names, so a name found
     * in both maps appears once.
     */
    @Override
    public Set<String> getFacetNamesForScores(ThreatFacet facet)
    {
        Set<String> names = new HashSet<>();

        Map<String, Double> map = m_facetScores.get(facet);
        if (map != null)
        {
            names.addAll(map.keySet());
        }

        Map<String, CalculatorAssessment> smap = m_facetAssessments.get(facet);
        if (smap != null)
        {
            names.addAll(smap.keySet());
        }

        return names;
    }

    @Override
    public Set<String> getFacetNamesForAssessments(ThreatFacet facet)
    {
        Map<String, CalculatorAssessment> map = m_facetAssessments.get(facet);

        if (map != null)
        {
            // This is a read-only view of the live key set, so names added later through
            // setFacetAssessment show up in it.
            return Collections.unmodifiableSet(map.keySet());
        }
        else
        {
            return Collections.emptySet();
        }
    }

    /**
     * Before setNonCoveredAssetMap runs, or for an unknown configuration name, this returns an
     * immutable empty list instead of null.
     */
    @Override
    public Collection<UUID> getNonCoveredAssets(String configurationName)
    {
        Collection<UUID> assets = null;

        if (m_nonCoveredAssets != null)
        {
            assets = m_nonCoveredAssets.get(configurationName);
        }

        return assets != null ? assets : Collections.emptyList();
    }

    @Override
    public Collection<UUID> getAllAssets()
    {
        return m_allAssets != null ? m_allAssets : Collections.emptyList();
    }

    void setOverallScore(double overallScore, double maxScore)
    {
        m_overallScore = overallScore;
        m_maxScore = maxScore;
    }

    /**
     * Sets the calculated score for the assessment facet
     *
     * @param facet
     * the facet on which the score is based
     * @param name
     * the value of the facet on which the score is based
     * @param score
     * the calculated score
     */
    public void setFacetScore(ThreatFacet facet, String name, Double score)
    {
        // A later call with the same name replaces the earlier score, and a stored null score
        // reads back through getFacetScore as 0.0.
        Map<String, Double> map = m_facetScores.get(facet);
        if (map == null)
        {
            map = new HashMap<>();
            m_facetScores.put(facet, map);
        }

        map.put(name, score);
    }

    /**
     * Works like setFacetScore but fills the assessment map, which getFacetAssessment,
     * getFacetNamesForAssessments and toString read.
     */
    public void setFacetAssessment(ThreatFacet facet, String name, CalculatorAssessment assessment)
    {
        Map<String, CalculatorAssessment> map = m_facetAssessments.get(facet);
        if (map == null)
        {
            map = new HashMap<>();
            m_facetAssessments.put(facet, map);
        }

        map.put(name, assessment);
    }

    /**
     *
     * @param coveredAssets
     * map of the asset UUIDs covered by each of the configurations being assessed,
     * where the keys in the map are the configuration names and each value is the set of assets covered by that configuration
     */
    public void setCoveredAssetMap(Map<String, Collection<UUID>> coveredAssets)
    {
        m_coveredAssets = coveredAssets;
    }

    /**
     *
     * @param nonCoveredAssets
     * map of the asset UUIDs NOT covered by each of the configurations being assessed,
     * where the keys in the map are the configuration names and each value is the set of assets NOT covered by that configuration
     */
    public void setNonCoveredAssetMap(Map<String, Collection<UUID>> nonCoveredAssets)
    {
        m_nonCoveredAssets = nonCoveredAssets;
    }

    public void setAllAssetUuids(Collection<UUID> allAssetUuids)
    {
        m_allAssets = allAssetUuids;
    }

    /**
     * Empties the facet's inner maps but leaves them in place. Afterwards getFacetScore returns
     * 0.0 for every name of that facet without falling back to assessments, and getFacetAssessment
     * returns null rather than EMPTY_ASSESSMENT.
     */
    void clearFacetScores(ThreatFacet facet)
    {
        Map<String, Double> scores = m_facetScores.get(facet);
        if (scores != null)
        {
            scores.clear();
        }

        Map<String, CalculatorAssessment> summaries = m_facetAssessments.get(facet);
        if (summaries != null)
        {
            summaries.clear();
        }
    }

    /**
     * Replaces both facet maps and zeroes the overall score, but leaves the maximum score and the
     * asset collections as they were. After this, getFacetAssessment returns EMPTY_ASSESSMENT for
     * every facet again.
     */
    void clearAllScores()
    {
        m_overallScore = 0.0;
        m_facetScores = new HashMap<>();
        m_facetAssessments = new HashMap<>();
    }

    /**
     * Returns the live ASSET score map, so changes to it alter these results. Returns null if no
     * ASSET score was ever set.
     */
    public Map<String, Double> getAssetRiskScores() {
        return m_facetScores.get(ThreatFacet.ASSET);
    }

    public String getAssetRiskScoresToPrint() {
        StringBuilder builder = new StringBuilder(2048);
        builder.append("Calculator-V1-asset-risk-score: {\"Calculator-V1-asset-risk-score\" : {");

        // Only the ASSET entry is written, so with no ASSET scores the output is just the prefix
        // followed by the closing braces.
        for(Map.Entry<ThreatFacet, Map<String, Double>> entry : m_facetScores.entrySet()) {
            if(entry.getKey() == ThreatFacet.ASSET) {
                builder.append("\t\"");
                builder.append(entry.getKey());
                builder.append("\" : {");

                // Keys are copied into an array so the loop knows the last index and leaves out
                // the trailing comma. For a=1.0 and b=2.0 this writes "a" : 1.0, "b" : 2.0, in
                // hash order.
                Object[] tmp = entry.getValue().keySet().toArray();
                String[] assetRiskScores = Arrays.copyOf(tmp, tmp.length, String[].class);

                for(int i = 0; i < assetRiskScores.length; i++) {
                    String name = assetRiskScores[i];
                    builder.append("\"");
                    builder.append(name);
                    builder.append("\" : ");
                    builder.append(entry.getValue().get(name));
                    if(i != assetRiskScores.length -1) {
                        builder.append(", ");
                    }
                }

                builder.append("}");
            }
        }

        builder.append("}}");
        return builder.toString();
    }


    /**
     * Writes the score of each THREAT and THREAT_VECTOR assessment, in hash-map order; each
     * section appears only if its facet has a map.
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder(2048);
        builder.append("CalculatorV1: {\"Calculator-V1\" : {");

        Map<String, CalculatorAssessment> threat = m_facetAssessments.get(ThreatFacet.THREAT);
        if(threat != null)
        {
            builder.append("\"THREAT\" : {");
            boolean firstThreat = true;
            for (Map.Entry<String, CalculatorAssessment> entry : threat.entrySet())
            {
                if (!firstThreat)
                {
                    builder.append(", ");
                }
                firstThreat = false;
                builder.append("\"");
                builder.append(entry.getKey());
                builder.append("\" : ");
                builder.append(entry.getValue().getScore());
            }
            builder.append("}");
        }

        Map<String, CalculatorAssessment> threatVector = m_facetAssessments.get(ThreatFacet.THREAT_VECTOR);
        if(threatVector != null) {
            // The comma between sections is written only when a THREAT section came first.
            builder.append(threat != null ? ", " : "");
            builder.append("\"THREAT_VECTOR\" : {");
            boolean first = true;
            for (Map.Entry<String, CalculatorAssessment> entry : threatVector.entrySet()) {
                if (first) {
                    builder.append("\"");
                    builder.append(entry.getKey());
                    builder.append("\" : ");
                    builder.append(entry.getValue().getScore());
                    first = false;
                } else {
                    builder.append(", ");
                    builder.append("\"");
                    builder.append(entry.getKey());
                    builder.append("\" : ");
                    builder.append(entry.getValue().getScore());
                }
            }

            builder.append("}");
        }
        builder.append("}}");
        return builder.toString();
    }

    private static Logger ms_logger = LoggerFactory.getLogger(CalculatorResults.class);

    private double m_overallScore;
    private double m_maxScore;
    /**
     * Per facet, a map from name to score. setFacetScore creates the inner maps, and
     * clearFacetScores empties them without removing them.
     */
    private Map<ThreatFacet, Map<String, Double>> m_facetScores = new HashMap<>();

    private Map<ThreatFacet, Map<String, CalculatorAssessment>> m_facetAssessments = new HashMap<>();
    private Map<String, Collection<UUID>> m_coveredAssets;
    private Map<String, Collection<UUID>> m_nonCoveredAssets;
    private Collection<UUID> m_allAssets;
}
