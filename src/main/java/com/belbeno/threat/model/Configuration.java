/*
 * JPA entity for a named configuration with a weight, linked many-to-many to security controls and
 * guidance, where the other side owns each link through its configurations field. The builder
 * collects the weight, controls and guidance; the private constructor passes each item through add
 * methods that reject a second item with the same name, so two distinct controls sharing a name
 * make build throw IllegalArgumentException. Identity is by name alone, and getters return
 * read-only views of both sets.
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
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

@Entity
@Table(name = "CONFIGURATION", uniqueConstraints = 
@UniqueConstraint(columnNames = "CONFIGURATION_NAME"))
public class Configuration implements IConfiguration
{
	public static class ConfigurationBuilder
	{
	    public ConfigurationBuilder(String name)
	    {
	        m_name = name;
	    }
	    
	    public ConfigurationBuilder weight(Float weight)
	    {
	    	m_weight = weight;
	    	return this;
	    }
	    
	    public ConfigurationBuilder securityControl(SecurityControl securityControl)
		{
			// Collected in a HashSet, so items that are equal by their own equals merge before the
			// name check in the constructor.
			m_securityControls.add(securityControl);
			return this;
		}
	    
	    public ConfigurationBuilder guidance(Guidance guidance)
		{
			m_guidance.add(guidance);
			return this;
		}
	    
	    /**
	     * Only the name is checked here; a null weight keeps the default of 1.
	     */
	    public Configuration build()
	    {
	        Objects.requireNonNull(m_name, "Configuration name must not be null.");
		    return new Configuration(this);
		}
	    
	    private final String m_name;
	    private Float m_weight;
	    private Set<SecurityControl> m_securityControls = new HashSet<SecurityControl>();
	    private final Set<Guidance> m_guidance = new HashSet<Guidance>();
	}
    
	Configuration()
    {
    }
	
	private Configuration(ConfigurationBuilder builder)
	{
	    this.name = builder.m_name;
	    // Without a builder weight the field keeps its default of 1, which the non-nullable WEIGHT
	    // column needs.
	    if(builder.m_weight != null) {
	    	this.weight = builder.m_weight;
	    }
	    // Guidance is added before controls; the first name clash in either set aborts
	    // construction.
	    for (Guidance guidance : builder.m_guidance) addGuidance(guidance);
	    for (SecurityControl securityControl : builder.m_securityControls) addSecurityControl(securityControl); 
	}
	
	public Long getID()
	{
	    return this.id;
	}

	@Override
	public String getName()
	{
	    return this.name;
	}

	@Override
    public Float getWeight() 
    {
    	return this.weight;
    }
    
	@Override
	public Set<IGuidance> getGuidance() {
		return Collections.unmodifiableSet(guidance);
	}

	public Set<ISecurityControl> getSecurityControls() {
		return Collections.unmodifiableSet(securityControls);
	}
	
	/**
	 * Returns the threat of the first control given by the set's iterator; with no security
	 * controls it throws NoSuchElementException.
	 */
	@Override
	public IThreat getThreat() 
	{
		return getSecurityControls().iterator().next().getThreat();
	}

    @Override
    public boolean equals(Object obj)
    {
    	// Equal when the names match, whatever the weight or links; a configuration whose name is
    	// still null throws NullPointerException here and in hashCode.
    	if(obj == null || !(obj instanceof Configuration))
        {
            return false;
        }
    	return this.name.equals(((Configuration)obj).getName());
    }
    
    @Override
    public int hashCode()
    {
    	return name.hashCode();
    }
    
    /**
     * Scans the current controls by name; a clash throws instead of merging silently.
     */
    private void addSecurityControl(final SecurityControl securityControl)
	{
		Predicate predicate = new Predicate()
		{
			public boolean evaluate(Object o)
			{
				return ((SecurityControl) o).getName().equals(securityControl.getName());
			}
		};
		if (CollectionUtils.exists(this.securityControls, predicate))
		{
			throw new IllegalArgumentException("The security control with name: " + securityControl.getName() + " already has a relation to the configuration with name: " + this.name);
		}
		this.securityControls.add(securityControl);
	}
	
    /**
     * Package-private, so code in this package can also add guidance after construction, under the
     * same unique-name rule.
     */
    void addGuidance(final Guidance guidance)
    {
        Predicate predicate = new Predicate()
        {
            public boolean evaluate(Object o)
            {
                return ((Guidance) o).getName().equals(guidance.getName());
            }
        };
        if (CollectionUtils.exists(this.guidance, predicate))
        {
            throw new IllegalArgumentException("The guidance with name: " + guidance.getName() + " already has a relation to the configuration with name: " + this.name);
        }
        this.guidance.add(guidance);
    }

	@Id
    @Column(name = "CONFIGURATION_ID")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
	
	@Column(name = "CONFIGURATION_NAME", length = 255, unique = true, nullable = false)
    private String name;
	
	@Column(name = "WEIGHT", nullable = false)
    private Float weight = Float.valueOf(1);
	
    /**
     * mappedBy makes the SecurityControl side own the join, so adding a control only here does not
     * change the join table.
     */
    @ManyToMany(mappedBy = "configurations", fetch=FetchType.EAGER)
    private Set<SecurityControl> securityControls = new HashSet<SecurityControl>();
    
    /**
     * Persisting a configuration also persists the new guidance it holds, through the PERSIST
     * cascade.
     */
    @ManyToMany(mappedBy = "configurations", fetch=FetchType.EAGER, cascade=CascadeType.PERSIST)
    private Set<Guidance> guidance = new HashSet<Guidance>();
}
