/*
 * JPA entity for one assessment run in ASSET_ASSESSMENT, holding its time, an assessing flag and a
 * findings group ID. The builder sets only the time and the flag; the ID comes from the database
 * identity column. The group ID has to be set through setGroupID before persisting, because its
 * column is not nullable.
 */
package com.belbeno.threat.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "ASSET_ASSESSMENT")
public class Assessment implements IAssessment
{
    @Override
    public Long getID()
    {
        return this.id;
    }

    @Override
    public Date getAssessmentTime()
    {
        return this.assessmentTime;
    }

    /**
     * Persisted in ASSESSING; the builder defaults it to false when assessing is not called.
     */
    public boolean isAssessing()
    {
        return this.assessing;
    }

    public void setAssessing(boolean assessing)
    {
        this.assessing = assessing;
    }
    
    @Override
    public Long getGroupID()
    {
        return this.groupID;
    }
    
    public void setGroupID(Long groupID)
    {
        this.groupID = groupID;
    }

    public static class AssessmentBuilder
    {
        /**
         * Must be non-null by the time the entity is persisted, as ASSESSMENT_TIME is not
         * nullable.
         */
        public AssessmentBuilder assessmentTime(Date assessmentTime)
        {
            this.assessmentTime = assessmentTime;
            return this;
        }

        public AssessmentBuilder assessing(boolean assessing)
        {
            this.assessing = assessing;
            return this;
        }

        public Assessment build()
        {
            return new Assessment(this);
        }

        private Date assessmentTime;
        private boolean assessing;
    }

    /**
     * Public no-argument constructor for JPA; every field stays at its default.
     */
    public Assessment()
    {
    }

    private Assessment(AssessmentBuilder assessmentBuilder)
    {
        this.assessmentTime = assessmentBuilder.assessmentTime;
        this.assessing = assessmentBuilder.assessing;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ASSESSMENT_ID", unique = true, nullable = false)
    private Long id;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "ASSESSMENT_TIME", nullable = false, length = 29)
    private Date assessmentTime;

    @Column(name = "ASSESSING", nullable = false)
    private boolean assessing;

    @Column(name = "FINDINGS_GROUP_ID", nullable = false)
    private Long groupID;
}
