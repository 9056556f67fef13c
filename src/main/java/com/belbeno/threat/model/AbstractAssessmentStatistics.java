/*
 * Base for assessment summaries holding coverage counts, a coverage percentage and a risk score,
 * filled through a self-typed builder that subclasses extend. The subclass builder's self()
 * returns the concrete builder so chained setters keep the subclass type, and the protected
 * constructor copies every builder field. Equality and hashing use the assessment ID and the
 * stored numbers, but not the assessment context or the cached coverage object.
 */
package com.belbeno.threat.model;

import com.belbeno.threat.service.AssessmentContext;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class AbstractAssessmentStatistics implements IAssessmentSummary
{
    /**
     * Subclasses supply their own identifier; the base only keeps assessmentID.
     */
    public abstract Long getID();
    
    /**
     * Delegates to the context, so it throws NullPointerException when built without an
     * assessmentContext.
     */
    public IAssessment getAssessment()
    {
        return assessmentContext.getAssessment();
    }
    
    public AssessmentContext getAssessmentContext()
    {
        return assessmentContext;
    }

    public CoverageData getCoverage()
    {
        // Built once and cached; null counts or percentage become zero, so an empty builder gives
        // coverage (0, 0, 0.0). Changes to the protected fields after the first call are not
        // reflected.
        if(m_coverage == null)
        {
            m_coverage = new CoverageData(
                    this.coveredAssetCount == null ? 0L : this.coveredAssetCount.longValue(),
                            this.totalAssetCount == null ? 0L : this.totalAssetCount.longValue(),
                                    this.coveredAssetPercentage == null ? 0D : this.coveredAssetPercentage.doubleValue());
        }
        return m_coverage;
    }

    public Double getRiskScore()
    {
        return this.riskScore;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if(obj == this)
        {
            return true;
        }
        if( ! (obj instanceof AbstractAssessmentStatistics))
        {
            return false;
        }
        AbstractAssessmentStatistics other = (AbstractAssessmentStatistics)obj;
        // Compares field by field with null-safe equality; two instances with different contexts
        // but equal numbers are equal.
        return new EqualsBuilder()
                .append(assessmentID,  other.assessmentID)
                .append(totalAssetCount,  other.totalAssetCount)
                .append(coveredAssetCount,  other.coveredAssetCount)
                .append(coveredAssetPercentage, other.coveredAssetPercentage)
                .append(riskScore, other.getRiskScore())
                .isEquals();
    }
    
    @Override
    public int hashCode()
    {
        // Hashes the same five fields that equals compares, so equal objects share a hash code.
        return new HashCodeBuilder()
                .append(assessmentID)
                .append(totalAssetCount)
                .append(coveredAssetCount)
                .append(coveredAssetPercentage)
                .append(riskScore)
                .hashCode();
    }
    
    /**
     * T is the concrete builder type; each setter returns self(), so a chain such as
     * builder().riskScore(1.5).assessmentID(7L) keeps the subclass's own setters and build
     * available.
     */
    public static abstract class Builder<T extends AbstractAssessmentStatistics.Builder<T>>
    {
        public T assessmentID(Long assessmentID)
        {
            this.assessmentID = assessmentID;
            return self();
        }
        
        public T assessmentContext(AssessmentContext assessmentContext)
        {
            this.assessmentContext = assessmentContext;
            return self();
        }
        
        public T totalAssetCount(Long totalAssetCount)
        {
            this.totalAssetCount = totalAssetCount;
            return self();
        }
        
        public T coveredAssetCount(Long coveredAssetCount)
        {
            this.coveredAssetCount = coveredAssetCount;
            return self();
        }
        
        public T coveredAssetPercentage(Double coveredAssetPercentage)
        {
            this.coveredAssetPercentage = coveredAssetPercentage;
            return self();
        }
        
        public T riskScore(Double riskScore)
        {
            this.riskScore =riskScore;
            return self();
        }
        
        protected abstract T self();
        
        private Long assessmentID;
        private Long totalAssetCount;
        private Long coveredAssetCount;
        private Double coveredAssetPercentage;
        private Double riskScore;
        private AssessmentContext assessmentContext;
    }

    /**
     * Copies builder fields without validation; any of them may be null.
     */
    protected AbstractAssessmentStatistics(AbstractAssessmentStatistics.Builder<?> builder)
    {
        this.assessmentID = builder.assessmentID;
        this.totalAssetCount = builder.totalAssetCount;
        this.coveredAssetCount = builder.coveredAssetCount;
        this.coveredAssetPercentage = builder.coveredAssetPercentage;
        this.riskScore = builder.riskScore;
        this.assessmentContext = builder.assessmentContext;
    }
    
    /**
     * Leaves every field null.
     */
    protected AbstractAssessmentStatistics(){}
    
    protected Long assessmentID;
    
    private AssessmentContext assessmentContext;
    
    protected Long totalAssetCount;
    
    protected Long coveredAssetCount;
    
    protected Double coveredAssetPercentage;
    
    protected Double riskScore;
    
    /**
     * Transient cache for getCoverage, left out of serialization.
     */
    protected transient CoverageData m_coverage;
}
