package com.belbeno.threat.model;

import java.util.Objects;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * An instance of a threat assessment as returned for from the API.
 * 
 *
 */
public class ThreatAssessment extends AbstractAssessmentStatistics
{
    /**
     * Builder for creating a threat assessment.
     */
    public static abstract class Builder<T extends Builder<T>> extends AbstractAssessmentStatistics.Builder<Builder<T>>
    {
        /**
         * Constructs a threat assessment builder.
         */
        public Builder()
        {
        }

        /**
         * Must set the threat ID when building this assessment.
         * 
         * @param threatID Identifier for a threat.
         * @return Builder instance.
         */
        public Builder<?> threatID(Long threatID)
        {
            this.threatID = threatID;
            return this;
        }

        /**
         * @return ThreatAssessment instance.
         */
        public ThreatAssessment build()
        {
            return new ThreatAssessment(this);
        }

        private Long threatID;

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
        hcb.append(threatID);

        return hcb.hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if ((obj == null) || (obj instanceof ThreatAssessment == false))
        {
            return false;
        }

        // validate abstract base class
        if (!super.equals(obj))
        {
            // The database id takes no part in equality or hashing: two assessments with the same
            // statistics and threat ID are equal whatever their ids.
            return false;
        }

        // validate ThreatAssessment class
        return Objects.equals(threatID, ((ThreatAssessment) obj).threatID);
    }    

    /**
     * Hibernate Constructor - Do Not Use!
     */
    private ThreatAssessment()
    {
    }

    private ThreatAssessment(final Builder<?> builder)
    {
        // The base constructor copies the shared statistics from the builder first.
        super(builder);
        threatID = builder.threatID;
    }

    /**
     * Neither constructor sets id.
     */
    private Long id;
    private Long threatID;
}
