/*
 * Adds a security control ID to the assessment statistics kept by AbstractAssessmentStatistics and
 * makes instances through a self-typed builder. builder() returns BuilderImpl, whose self() closes
 * the generic chain, and build() passes the builder to the private constructor, which lets the
 * parent read its own fields before the control ID is copied.
 */
package com.belbeno.threat.model;

import java.util.Objects;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SecurityControlAssessment extends AbstractAssessmentStatistics
{
    public static abstract class Builder<T extends SecurityControlAssessment.Builder<T>> extends AbstractAssessmentStatistics.Builder<SecurityControlAssessment.Builder<T>>
    {
        public SecurityControlAssessment.Builder<?> securityControlID( Long securityControlID )
        {
            this.securityControlID = securityControlID;
            return this;
        }

        public SecurityControlAssessment build()
        {
            return new SecurityControlAssessment( this );
        }
        
        private Long securityControlID;
    }
    
    private static class BuilderImpl extends Builder<BuilderImpl>
    {
        @Override
        protected BuilderImpl self()
        {
            return this;
        }
    }

    public static SecurityControlAssessment.Builder<?> builder()
    {
        return new BuilderImpl();
    }

    @Override
    public Long getID()
    {
        return id;
    }

    /**
     * Mixes the control ID into the parent's hash to match equals below. equals needs both the
     * parent's equality and an equal control ID, with two nulls counting as equal; id takes no
     * part in either method.
     */
    @Override
    public int hashCode() { return new HashCodeBuilder().appendSuper( super.hashCode() ).append( this.securityControlID ).hashCode(); }

    @Override
    public boolean equals( Object obj )
    {
        if( obj instanceof SecurityControlAssessment &&
            super.equals( obj ) )
        {
            return Objects.equals( this.securityControlID, ( (SecurityControlAssessment) obj ).securityControlID );
        }

        return false;
    }
    private SecurityControlAssessment( SecurityControlAssessment.Builder<?> builder )
    {
        super( builder );
        this.securityControlID = builder.securityControlID;
    }

    private SecurityControlAssessment() {}
    private Long id;
    private Long securityControlID;
}
