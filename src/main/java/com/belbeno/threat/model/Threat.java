package com.belbeno.threat.model;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

/**
 * The main entry point for querying the state of the model. Provides lists of {@link ThreatVector}s and
 * {@link SecurityControl}s.
 * 
 *
 */
@Entity
@Table(name = "THREAT",
       uniqueConstraints = { @UniqueConstraint(columnNames = "THREAT_NAME") })
public class Threat implements IThreat
{
    /**
     * Builder for creating a threat.
     */
    public static class ThreatBuilder
    {
        /**
         * Constructs a threat builder.
         * 
         * @param name Name of the threat.
         */
        public ThreatBuilder(String name)
        {
            m_name = name;
        }

        /**
         * Adds related threat vector.
         * 
         * @param vector Threat vector.
         * @return Builder instance.
         */
        public ThreatBuilder threatVector(ThreatVector vector)
        {
            m_threatVectors.add(vector);
            return this;
        }

        /**
         * Builds threat.
         * 
         * @return Instance of the threat.
         */
        public Threat build()
        {
            Objects.requireNonNull(m_name, "The threat name must not be null.");
            return new Threat(this);
        }

        private final String m_name;
        /**
         * A HashSet drops vectors equal to one already added, while distinct vectors with the same
         * name reach addThreatVector and make build throw. Iteration order is not defined.
         */
        private final Set<ThreatVector> m_threatVectors = new HashSet<>();
    }

    /**
     * Hibernate Constructor - Do Not Use
     */
    Threat()
    {
        // Required by hibernate!
    }

    private Threat(final ThreatBuilder builder)
    {
        name = builder.m_name;

        // add threat vectors
        for (ThreatVector threatVector : builder.m_threatVectors)
        {
            // Only this threat's set is filled. Each vector's threats set maps the inverse side,
            // so it does not show this threat until reloaded, though the join row is written from
            // here.
            addThreatVector(threatVector);
        }    
    } 

    /**
     * @return The surrogate identifier that can be used for referencing this threat without using
     *         the threat name.
     */
    public Long getID()
    {
        return id;
    }

    /* (non-Javadoc)
     * @see com.belbeno.threat.model.IThreat#getName()
     */
    @Override
    public String getName()
    {
        return name;
    }

    /* (non-Javadoc)
     * @see com.belbeno.threat.model.IThreat#getThreatVectors()
     */
    @Override
    public Set<IThreatVector> getThreatVectors()
    {
        // Read-only view that still reflects later additions.
        return Collections.unmodifiableSet(threatVectors);
    }

    /* (non-Javadoc)
     * @see com.belbeno.threat.model.IThreat#getEnabledSecurityControls()
     */
    @Override
    public Set<ISecurityControl> getEnabledSecurityControls()
    {
        // The HashSet merges controls shared by several vectors, so each enabled control appears
        // once.
        final HashSet<ISecurityControl> enabledControls = new HashSet<ISecurityControl>();
        for (ThreatVector tv : threatVectors)
        {
            for(ISecurityControl enabledControl: tv.getEnabledSecurityControls())
            {
                enabledControls.add(enabledControl);
            }
                
        }
        return enabledControls;
    }

    /**
     * @param threatVectorName Name of the threat vector, compared case-insensitively.
     * @return The related threat vector with the given name, or null if there is none.
     */
    public IThreatVector getThreatVector(final String threatVectorName)
    {
        for (IThreatVector itv : threatVectors)
        {
            // Case-insensitive, so the first vector in iteration order wins if names differ only
            // in case; a null name matches nothing and yields null.
            if (itv.getName().equalsIgnoreCase(threatVectorName))
            {
                return itv;
            }
        }
        return null;
    }

    /**
     * Associates the given threat vector.
     * 
     * @param threatVector Threat vector to add.
     */
    void addThreatVector(final ThreatVector threatVector)
    {
        // if not already associated with the given threat vector.
        final Predicate predicate = new Predicate()
        {
            @Override
            public boolean evaluate(Object o)
            {
                // Case-sensitive, unlike getThreatVector, so names differing only in case are both
                // accepted here.
                return ((ThreatVector) o).getName().equals(threatVector.getName());
            }
        };
        if (CollectionUtils.exists(threatVectors, predicate))
        {
            throw new IllegalArgumentException("The threat vector with name: " + threatVector.getName() + " already has a relation to the threat with name: " + name);
        }

        threatVectors.add(threatVector);
    }

    @Override
    public IThreat.Type getType()
    {
        // Cached on first call. The field is transient, so it is never stored and starts null
        // after loading; the name it derives from is not updatable.
        if (m_threatType == null)
        {
            m_threatType = IThreat.Type.getThreatType(name);
        }
        return m_threatType;
    }

    private transient IThreat.Type m_threatType;

    @Id
    @Column(name = "THREAT_ID")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    
    @Column(name = "THREAT_NAME", length = 255, unique = true, nullable = false, updatable = false)
    private String name;

    // This side owns the THREAT_THREAT_VECTOR join table. Persisting a threat also persists new
    // vectors, but removals do not cascade; loaded vectors come ordered by name and the
    // LinkedHashSet keeps that order.
    @ManyToMany(fetch = FetchType.EAGER, cascade = CascadeType.PERSIST)
    @JoinTable(name = "THREAT_THREAT_VECTOR", joinColumns = @JoinColumn(name = "THREAT_ID"), inverseJoinColumns = @JoinColumn(name = "THREAT_VECTOR_ID"))
    @OrderBy("threat_vector_name")
    private Set<ThreatVector> threatVectors = new LinkedHashSet<>();
}
