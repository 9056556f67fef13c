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
 * An model instance of a threat vector.
 * 
 *
 */
@Entity
@Table(name = "THREAT_VECTOR",
       uniqueConstraints = { @UniqueConstraint(columnNames = "THREAT_VECTOR_NAME") })
public class ThreatVector implements IThreatVector
{
    /**
     * Builder for adding threat vector.
     */
    public static class ThreatVectorBuilder
    {
        /**
         * Constructs a threat vector builder.
         * 
         * @param name Name of the threat vector.
         */
        public ThreatVectorBuilder(String name)
        {
            m_name = name;
        }

        /**
         * Adds a relationship between the threat vector and a threat.
         * 
         * @param threat Threat instance.
         * @return Builder instance.
         */
        public ThreatVectorBuilder threat(final Threat threat)
        {
            m_threats.add(threat);
            return this;
        }

        /**
         * Adds a relationship between the threat vector and a security control.
         * 
         * @param control Security control instance.
         * @return Builder instance.
         */
        public ThreatVectorBuilder securityControl(final SecurityControl control)
        {
            m_securityControls.add(control);
            return this;
        }

        /**
         * @return Instance of the threat vector.
         */
        public ThreatVector build()
        {
            Objects.requireNonNull(m_name, "The threat vector name must not be null.");
            return new ThreatVector(this);
        }

        private final String m_name;
        private final Set<Threat> m_threats = new HashSet<>();
        /**
         * HashSets drop entries equal to ones already added; distinct entries with a repeated name
         * make build throw. Iteration order is not defined.
         */
        private final Set<SecurityControl> m_securityControls = new HashSet<>();
    }

    /**
     * Hibernate Constructor - Do Not Use
     */
    ThreatVector()
    {
    }

    private ThreatVector(final ThreatVectorBuilder builder)
    {
        name = builder.m_name;
        
        // add security controls
        for(SecurityControl securityControl: builder.m_securityControls)
        {
            // Controls are checked before threats, so a repeated control name throws before any
            // threat is added.
            addSecurityControl(securityControl);
        }
        
        // add threats
        for(Threat threat: builder.m_threats)
        {
            // threats is the inverse side of Threat.threatVectors; addThreat gives the threat's
            // owning side the vector too, so the join row is written.
            addThreat(threat);
        }
    }

    /**
     * @return The surrogate identifier that can be used for referencing this threat vector without
     * using the threat vector name.
     */
    public Long getID()
    {
        return id;
    }

    /* (non-Javadoc)
     * @see com.belbeno.threat.model.IThreatVector#getName()
     */
    @Override
    public String getName()
    {
        return name;
    }

    /* (non-Javadoc)
     * @see com.belbeno.threat.model.IThreatVector#getThreats()
     */
    @Override
    public Set<IThreat> getThreats()
    {
        // Read-only view that still reflects later changes.
        return Collections.unmodifiableSet(threats);
    }

    /* (non-Javadoc)
     * @see com.belbeno.threat.model.IThreatVector#getEnabledSecurityControls()
     */
    @Override
    public Set<ISecurityControl> getEnabledSecurityControls()
    {
        // Built fresh on each call from each control's current isEnabled, so the result is a
        // snapshot and changes to it do not reach the vector.
        final Set<ISecurityControl> filtered = new HashSet<>();
        for(SecurityControl sc: securityControls)
        {
            if (sc.isEnabled())
            {
                filtered.add(sc);
            }
        }
        return filtered;
    }

    /* (non-Javadoc)
     * @see com.belbeno.threat.model.IThreatVector#getSecurityControls()
     */
    @Override
    public Set<ISecurityControl> getSecurityControls()
    {
        return Collections.unmodifiableSet(securityControls);
    }

    /**
     * Associates the given threat -- is performed from {@link ThreatVector} builder.
     * 
     * @param threat Instance of the threat to add.
     */
    private void addThreat(final Threat threat)
    {
        // if not already associated with the given threat.
        final Predicate predicate = new Predicate()
        {
            @Override
            public boolean evaluate(Object o)
            {
                // Names compare case-sensitively.
                return ((Threat) o).getName().equals(threat.getName());
            }
        };
        if (CollectionUtils.exists(threats, predicate))
        {
            throw new IllegalArgumentException("The threat with name: " + threat.getName() + " already has a relation to the threat vector with name: " + name);
        }

        threats.add(threat);
        threat.addThreatVector(this);
    }

    /**
     * Associates the given security control -- is performed from {@link ThreatVector} builder.
     * 
     * @param securityControl Instance of the security control to add.
     */
    void addSecurityControl(final SecurityControl securityControl)
    {
        // if not already associated with the given security control.
        final Predicate predicate = new Predicate()
        {
            @Override
            public boolean evaluate(Object o)
            {
                // Names compare case-sensitively.
                return ((SecurityControl) o).getName().equals(securityControl.getName());
            }
        };
        if (CollectionUtils.exists(securityControls, predicate))
        {
            throw new IllegalArgumentException("The security control with name: " + securityControl.getName() + " already has a relation to the threat vector with name: " + name);
        }

        securityControls.add(securityControl);
    }

    @Id
    @Column(name = "THREAT_VECTOR_ID")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    
    // Unique and non-null, but unlike the threat name this column is updatable.
    @Column(name = "THREAT_VECTOR_NAME", length = 255, unique = true, nullable = false,
            columnDefinition = "VARCHAR(255)")
    private String name;

    // Owning side of the THREAT_VECTOR_SECURITY_CONTROL join table. New controls are persisted
    // with the vector; loaded controls come ordered by name and the LinkedHashSet keeps that
    // order.
    @ManyToMany(fetch = FetchType.EAGER, cascade = CascadeType.PERSIST)
    @JoinTable(name = "THREAT_VECTOR_SECURITY_CONTROL", joinColumns = @JoinColumn(name = "THREAT_VECTOR_ID"), inverseJoinColumns = @JoinColumn(name = "SECURITY_CONTROL_ID"))
    @OrderBy("security_control_name")
    private Set<SecurityControl> securityControls = new LinkedHashSet<SecurityControl>();

    // Inverse side with no cascade and a plain HashSet, so order is not kept and changes here are
    // not written.
    @ManyToMany(mappedBy = "threatVectors", fetch = FetchType.EAGER)
    private Set<Threat> threats = new HashSet<>();

}
