/*
 * Persisted guidance item with a unique name, a set of configurations and a set of other guidance
 * it depends on, both linked through join tables. Instances come from GuidanceBuilder, whose
 * build() checks the name and hands the builder to the private constructor; that constructor
 * routes every configuration through addConfiguration, which rejects a second configuration whose
 * name is already used. The getters return read-only views of the sets.
 */
package com.belbeno.threat.model;

import java.util.Collections;
import java.util.HashSet;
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
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

@Entity
@Table(name = "GUIDANCE", uniqueConstraints = @UniqueConstraint(columnNames = "GUIDANCE_NAME"))
public class Guidance implements IGuidance
{

    /**
     * Builder class to build an IGuidance instance.
     * The {@code name} param is required and cannot be {@code null}.
     */
    public static class GuidanceBuilder
    {
        private final String m_name;
        public GuidanceBuilder(String name)
        {
            m_name = name;
        }
        public GuidanceBuilder configuration(Configuration configuration)
        {
            m_configurations.add(configuration);
            return this;
        }
        public GuidanceBuilder dependency(Guidance guidance)
        {
            m_dependencies.add(guidance);
            return this;
        }
        public Guidance build()
        {
            // requireNonNull throws NullPointerException with this message, so a null name fails
            // here rather than at the NOT NULL column on insert.
            Objects.requireNonNull(m_name, "Guidance name must not be null.");
            return new Guidance(this);
        }
        /**
         * HashSet drops a configuration equal to one already added, so only distinct objects that
         * share a name reach the name check in addConfiguration.
         */
        private Set<Configuration> m_configurations = new HashSet<>();
        private Set<Guidance> m_dependencies = new HashSet<>();
    }

    //Hibernate constructor.
    Guidance()
    {
    }
    private Guidance(final GuidanceBuilder builder)
    {
        this.name = builder.m_name;
        for(Configuration configuration : builder.m_configurations)
        {
            addConfiguration(configuration);
        }
        // The builder's set is taken as is, and dependencies get no name check.
        this.dependencies = builder.m_dependencies;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public Set<IConfiguration> getConfigurations()
    {
        // unmodifiableSet accepts a Set<Configuration> as a Set<IConfiguration>; callers get a
        // read-only view that still reflects later changes to the field.
        return Collections.unmodifiableSet(configurations);
    }

    public Set<IGuidance> getDependencies()
    {
        return Collections.unmodifiableSet(dependencies);
    }

    private void addConfiguration(Configuration configuration)
    {
        Predicate predicate = new Predicate()
        {
            @Override
            public boolean evaluate(final Object o)
            {
                // Names are compared with equals, so two Configuration objects both named "a"
                // clash, while "a" and "A" do not.
                return ((Configuration)o).getName().equals(configuration.getName());
            }
        };

        if(CollectionUtils.exists(configurations, predicate))
        {
            throw new IllegalArgumentException("The configuration with name: " + configuration.getName() + " already has a relation to the guidance with name: " + name);
        }
        configurations.add(configuration);
    }

    @Id @Column(name="GUIDANCE_ID") @GeneratedValue(strategy=GenerationType.IDENTITY)
    private Long                            id;
    @Column(name="GUIDANCE_NAME", unique = true, nullable = false, length=255)
    private String                          name;

    /**
     * Eager fetch loads the linked configurations with the guidance; the PERSIST cascade saves new
     * Configuration objects when the guidance is first persisted.
     */
    @ManyToMany(fetch= FetchType.EAGER,cascade=CascadeType.PERSIST)
    @JoinTable(name="GUIDANCE_CONFIGURATION",
            joinColumns=@JoinColumn(name="GUIDANCE_ID"),
            inverseJoinColumns=@JoinColumn(name="CONFIGURATION_ID"))
    private Set<Configuration>              configurations = new HashSet<>();

    @ManyToMany(fetch= FetchType.EAGER,cascade=CascadeType.PERSIST)
    @JoinTable(name="GUIDANCE_GUIDANCE",
            joinColumns=@JoinColumn(name="FROM_GUIDANCE_ID"),
            inverseJoinColumns=@JoinColumn(name="TO_GUIDANCE_ID"))
    private Set<Guidance>                    dependencies = new HashSet<>();

}
