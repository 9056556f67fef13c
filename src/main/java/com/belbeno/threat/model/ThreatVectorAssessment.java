package com.belbeno.threat.model;

import java.util.Objects;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * An instance of a threat vector assessment as returned for from the API.
 * 
 *
 */
public class ThreatVectorAssessment extends AbstractAssessmentStatistics
{
    /**
     * Builder for creating a threat vector assessment.
     */
    public static abstract class Builder<T extends Builder<T>> extends AbstractAssessmentStatistics.Builder<Builder<T>>
    {
        /**
         * Constructs a threat vector assessment builder.
         */
        public Builder()
        {
        }

        /**
         * Must set the threat vector ID when building this assessment.
         * 
         * @param threatVectorID Identifier for a threat vector.
         * @return Builder instance.
         */
        public Builder<?> threatVectorID(Long threatVectorID)
        {
            this.threatVectorID = threatVectorID;
            return this;
        }

        /**
         * @return ThreatVectorAssessment instance.
         */
        public ThreatVectorAssessment build()
        {
            return new ThreatVectorAssessment(this);
        }

        private Long threatVectorID;

    }

    /**
     * Builder is abstract; this subclass supplies self() and is the only concrete builder handed
     * out by builder().
     */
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
    
    /* (non-Javadoc)
     * @see com.belbeno.threat.model.AbstractAssessmentStatistics#getID()
     */
    @Override
    public Long getID()
    {
        return id;
    }

    @Override
    public int hashCode()
    {
        HashCodeBuilder hcb = new HashCodeBuilder();

        // Mixes in the base hash so objects equal under equals below also hash alike.
        hcb.appendSuper(super.hashCode());
        hcb.append(threatVectorID);

        return hcb.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if ((obj == null) || (obj instanceof ThreatVectorAssessment == false))
        {
            return false;
        }

        // validate abstract base class
        if (!super.equals(obj))
        {
            // The database id takes no part in equality or hashing: two assessments with the same
            // statistics and threat vector ID are equal whatever their ids.
            return false;
        }

        // validate ThreatVectorAssessment class
        return Objects.equals(threatVectorID, ((ThreatVectorAssessment) obj).threatVectorID);
    }    
    
    /**
     * Hibernate Constructor - Do Not Use!
     */
    private ThreatVectorAssessment()
    {
    }

    private ThreatVectorAssessment(final Builder<?> builder)
    {
        // The base constructor copies the shared statistics from the builder first.
        super(builder);
        threatVectorID = builder.threatVectorID;               
    }

    /**
     * Neither constructor sets id.
     */
    private Long id;
    private Long threatVectorID;
}
