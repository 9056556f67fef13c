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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Represents a Security Control. It can be adjusted by assigning a weight.
 * <p>
 * A Security Control is related to threat vectors and configurations. For example:
 * </p>
 * <pre>
 *     Threat:           Phishing
 *     Security Control: Email Training
 *     Security Control: Email Security Technology
 *     ...
 * </pre>
 */
@Entity
@Table( name = "SECURITY_CONTROL", 
        uniqueConstraints = @UniqueConstraint( columnNames = "SECURITY_CONTROL_NAME" ) )
public class SecurityControl 
implements ISecurityControl
{

    /**
     * Collects a required name, an optional weight and an enabled flag that defaults to true. It
     * also collects relations, which build() adds one at a time.
     */
    public static class SecurityControlBuilder
    {
        /**
         * The name of the SecurityControl.
         */
        private final String m_name;

        /** The security control weight. */
        private Float m_weight;

        public SecurityControlBuilder( String name )
        {
            m_name = name;
        }

        /**
         * Adds a {@code threatVector} relation.
         *
         * @param threatVector the threatVector relation
         * @return this instance
         */
        public SecurityControlBuilder threatVector( ThreatVector threatVector )
        {
            // Name clashes are not checked here; build() rejects any that remain in this set.
            m_threatVectors.add( threatVector );
            return this;
        }

        /**
         * Adds a {@code Configuration} relation.
         *
         * @param configuration the configuration relation
         * @return this instance
         */
        public SecurityControlBuilder configuration(Configuration configuration)
        {
            // Same rule as threatVector: name clashes surface only in build().
            m_configurations.add(configuration);
            return this;
        }

        /**
         * Sets the weight of security control.
         *
         * @param weight the weight of security control
         * @return this instance
         */
        public SecurityControlBuilder weight( Float weight )
        {
            m_weight = weight;
            return this;
        }

        /**
         * Sets enabled
         *
         * @param enabled enabled of security Control
         * @return this instance
         */
        public SecurityControlBuilder enable(boolean enabled)
        {
            m_enabled = enabled;
            return this;        
        }

        /**
         * Throws NullPointerException with the message below when no name was given. Throws
         * IllegalArgumentException when two relations of one kind share a name.
         */
        public SecurityControl build()
        {
            Objects.requireNonNull( m_name, "Security control name must not be null." );

            return new SecurityControl( this );
        }

        /** Builder of threat vectors */
        private final Set<ThreatVector> m_threatVectors = new HashSet<>();

        /** This corresponding configuration */
        private final Set<Configuration> m_configurations = new HashSet<>();
        
        private boolean m_enabled = true;
    }

    SecurityControl() {}



    private SecurityControl( SecurityControlBuilder builder )
    {
        name = builder.m_name;
        enabled = builder.m_enabled;

        // A null weight keeps the default of 1.0, which the non-null WEIGHT column needs.
        if( builder.m_weight != null )
        {
            weight = builder.m_weight;
        }

        for( ThreatVector threatVector : builder.m_threatVectors )
        {
            addThreatVector( threatVector );
        }
        
        for( Configuration configuration: builder.m_configurations )
        {
            addConfiguration(configuration);
        }
    }

    public Long getID()
    {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Float getWeight() 
    {
        return weight;
    }

    /**
     * Returns the first threat of the first vector. threatVectors is a HashSet, so with several
     * vectors the chosen one is arbitrary.
     */
    @Override
    public IThreat getThreat() {
        // Only NullPointerException becomes a logged null. With no vectors, next() throws
        // NoSuchElementException to the caller.
        try {
            return getThreatVectors().iterator().next().getThreats().iterator().next();
        } catch (NullPointerException npe ) {
            ms_logger.error("Security Control: "+this.getName()+" had null threat_vector or threat.  Returning null threat.",npe);
            return null;
        }
            
    }

    public Set<IThreatVector> getThreatVectors()
    {
        return Collections.unmodifiableSet( threatVectors );
    }
    
    @Override
    public Set<IConfiguration> getConfigurations()
    {
        return Collections.unmodifiableSet( configurations );
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled( boolean value )
    {
        enabled = value;
    }

    /**
     * Persisted controls compare by ID. Two unpersisted ones compare only by identity, since
     * super.equals is Object's. A persisted control never equals an unpersisted one.
     */
    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }

        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }

        final SecurityControl that = (SecurityControl) o;

        //Compare with basic entity ID if data was persisted
        if ( id != null ? !id.equals( that.id ) : that.id != null )
        {
            return false;
        }

        //Compare if both entities not persisted
        if (id == null && that.id == null)
        {
            return super.equals( o );
        }

        return true;
    }

    /**
     * Consistent with equals, but the value changes once an ID is assigned. An instance hashed
     * into a set before persisting will not be found there afterwards.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : super.hashCode();
    }

    /**
     * Vectors are unique by name, not by equals. An existing vector with a null name makes the
     * check throw NullPointerException.
     */
    private void addThreatVector( final ThreatVector threatVector )
    {
        final Predicate predicate = new Predicate()
        {
            public boolean evaluate( final Object o )
            {
                return ( (ThreatVector) o ).getName().equals( threatVector.getName() );
            }
        };

        if ( CollectionUtils.exists( threatVectors, predicate ) )
        {
            throw new IllegalArgumentException( "The threat vector with name: " + threatVector.getName() +
                    " already has a relation to the security control with name: " + name );
        }

        // This side is mapped by ThreatVector.securityControls, so the vector's owning side is
        // given the control too, and the join row is written.
        threatVectors.add( threatVector );
        threatVector.addSecurityControl( this );
    }
    
    /**
     * Same name rule as addThreatVector, applied to configurations.
     */
    private void addConfiguration( final Configuration configuration )
    {
        final Predicate predicate = new Predicate()
        {
            public boolean evaluate( final Object o )
            {
                return ( (Configuration) o ).getName().equals( configuration.getName() );
            }
        };

        if ( CollectionUtils.exists( configurations, predicate ) )
        {
            throw new IllegalArgumentException( "The configuration with name: " + configuration.getName() +
                    " already has a relation to the security control with name: " + name );
        }

        // Persisting this control also persists new configurations, because PERSIST is cascaded on
        // this relation.
        configurations.add( configuration );
    }

    private static Logger ms_logger = LoggerFactory.getLogger( SecurityControl.class );
    //Persistent entity ID
    @Id
    @Column( name = "SECURITY_CONTROL_ID" )
    @GeneratedValue( strategy = GenerationType.IDENTITY )
    private Long id;

    // The unique name of the SecurityControl.
    @Column( name = "SECURITY_CONTROL_NAME",
             length = MAX_LENGTH_STRING,
             unique = true,
             nullable = false )
    private String name;


    @Column( name = "SECURITY_CONTROL_ENABLED" )
    private boolean enabled = true;

    /**
     * Represents the weight of this control
     */
    @Column( name = "WEIGHT",
             nullable = false )
    private Float weight = 1.0F;

    /** Relation to threat vector */
    @ManyToMany( mappedBy = "securityControls", fetch=FetchType.EAGER )
    private Set<ThreatVector> threatVectors = new HashSet<>();

    // Relation to configurations; only persisting is cascaded
    @ManyToMany( fetch = FetchType.EAGER, cascade= CascadeType.PERSIST )
    @JoinTable(name = "SECURITY_CONTROL_CONFIGURATION",
               joinColumns = @JoinColumn(name = "SECURITY_CONTROL_ID"),
               inverseJoinColumns = @JoinColumn(name = "CONFIGURATION_ID"))
    // ordered by the configuration name column
    @OrderBy( "configuration_name" )
    private Set<Configuration> configurations = new LinkedHashSet<>();

    /** Domain objects max allowed string length */
    private static final int MAX_LENGTH_STRING = 255;

}
