/*
 * Assessment statistics for one configuration, adding a configuration ID to the base fields and
 * using it alongside them in equality and hashing. Instances come only from builder(), whose
 * private implementation supplies self() for the base builder's chained setters.
 */
package com.belbeno.threat.model;

import java.util.Objects;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ConfigurationAssessment extends AbstractAssessmentStatistics{

	@Override
	public Long getID()
	{
		return id;
	}
	
	@Override
    public int hashCode()
    {
        return new HashCodeBuilder()
        		.appendSuper(super.hashCode())
                .append(configurationID)
                .hashCode();
    }
    
	@Override
    public boolean equals(Object obj)
    {
		// Requires the base fields to match first, then compares configuration IDs null-safely.
		if( !(obj instanceof ConfigurationAssessment && super.equals(obj) )){
			return false;
		}
    	return Objects.equals(this.configurationID, ((ConfigurationAssessment)obj).configurationID);
    }
    
    public static abstract class Builder<T extends Builder<T>> extends AbstractAssessmentStatistics.Builder<ConfigurationAssessment.Builder<T>>
    {
        /**
         * Returns the builder as Builder<?>, which still offers build and the base setters.
         */
        public Builder<?> configurationID(Long configurationID)
        {
            this.configurationID = configurationID;
            return this;
        }
        public ConfigurationAssessment build()
        {
            return new ConfigurationAssessment(this);
        }
        private Long configurationID;
    }

    private static class BuilderImpl extends Builder<BuilderImpl>
    {
        @Override
        protected BuilderImpl self()
        {
            return this;
        }
    }
 
    public static Builder<?> builder()
    {
        return new BuilderImpl();
    }

    /**
     * Copies the base fields through super, then the configuration ID; id is left null.
     */
    private ConfigurationAssessment(Builder<?> builder)
    {
    	super(builder);
    	this.configurationID = builder.configurationID; 
    }
    
    private ConfigurationAssessment()
    {
    	super();
    }

    private Long id;
  
    private Long configurationID;

}
