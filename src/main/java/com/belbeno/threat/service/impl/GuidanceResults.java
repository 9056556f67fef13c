/*
 * Holds a facet and a name together with calculator results, a list of guidance and a map of
 * improvement grades keyed by guidance name. The nested builder is created with the facet and name
 * and collects the rest through its methods. build() then passes the builder to the constructor,
 * which reads the builder's fields.
 */
package com.belbeno.threat.service.impl;

import com.belbeno.coveragecalc.spi.results.IResults;
import com.belbeno.threat.model.IGuidance;
import com.belbeno.threat.service.IGuidanceResults;
import com.belbeno.threat.service.ThreatFacet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuidanceResults implements IGuidanceResults {

    public ThreatFacet getFacet() {
        return this.m_facet;
    }

    public String getName() {
        return this.m_name;
    }

    @Override
    public IResults getCalculatorResults() {
        return this.m_calculatorResults;
    }

    /**
     * Callers get a read-only view, and any attempt to modify it throws
     * UnsupportedOperationException.
     */
    @Override
    public List<IGuidance> getGuidance() {
        return Collections.unmodifiableList(this.m_guidance);
    }

    /**
     * The map is returned directly, unlike the guidance list.
     */
    @Override
    public Map<String, Double> getImprovementGrades() {
        return this.m_improvementGrades;
    }

    public static class GuidanceResultsBuilder {

        public GuidanceResultsBuilder(final ThreatFacet facet, final String name) {
            this.m_facet = facet;
            this.m_name = name;
        }

        public GuidanceResultsBuilder calculatorResults(final IResults calculatorResults) {
            this.m_calculatorResults = calculatorResults;
            return this;
        }

        /**
         * Appends, so repeated calls add guidance in call order and keep duplicates.
         */
        public GuidanceResultsBuilder guidance(final IGuidance guidance) {
            this.m_guidances.add(guidance);
            return this;
        }

        /**
         * Not chainable; a repeated name replaces the earlier score.
         */
        public void putImprovementGrade(final String guidanceName, final double score) {
            this.m_improvementGrades.put(guidanceName, score);
        }

        /**
         * Returns the removed score, or null if the name had none.
         */
        public Double removeImprovementGrade(final String guidanceName) {
            return this.m_improvementGrades.remove(guidanceName);
        }

        public IGuidanceResults build() {
            return new GuidanceResults(this);
        }

        private ThreatFacet m_facet;
        private String m_name;
        private IResults m_calculatorResults;
        private List<IGuidance> m_guidances = new ArrayList<>();
        private Map<String, Double> m_improvementGrades = new HashMap<>();
    }

    /**
     * Uses the builder's list and map objects themselves rather than new collections.
     */
    public GuidanceResults(final GuidanceResultsBuilder builder) {
        this.m_facet = builder.m_facet;
        this.m_name = builder.m_name;
        this.m_calculatorResults = builder.m_calculatorResults;
        this.m_guidance = builder.m_guidances;
        this.m_improvementGrades = builder.m_improvementGrades;
    }

    private ThreatFacet m_facet;
    private String m_name;
    private IResults m_calculatorResults;
    private List<IGuidance> m_guidance;
    private Map<String, Double> m_improvementGrades = new HashMap<>();
}
