/*
 * Implements the custom Assessment queries with Querydsl over the threat persistence unit. Most
 * single-result lookups share one shape: a subquery finds an extreme assessmentTime among
 * completed assessments (assessing false), and the outer query fetches the assessment with exactly
 * that time. They return null when the subquery finds nothing. The list queries build on two
 * private base queries, split by the assessing flag.
 */
package com.belbeno.threat.repository;

import com.mysema.query.jpa.JPASubQuery;
import com.mysema.query.jpa.JPQLQuery;
import com.belbeno.threat.model.Assessment;
import com.belbeno.threat.model.IAssessment;
import com.belbeno.threat.model.QAssessment;
import com.belbeno.threat.model.QFindingsGroup;
import com.belbeno.threat.model.QScopeEntry;
import com.belbeno.util.time.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.data.jpa.repository.support.QueryDslRepositorySupport;
import org.springframework.stereotype.Repository;

@Repository
public class AssessmentRepositoryImpl extends QueryDslRepositorySupport implements AssessmentRepositoryCustom {

    public AssessmentRepositoryImpl() {
        super(Assessment.class);
    }
    
    /**
     * Binds the support class to the threatEntityManagerFactory unit; the inherited from() needs
     * this entity manager before any query runs.
     */
    @PersistenceContext(unitName="threatEntityManagerFactory")
    @Override
    public void setEntityManager(EntityManager em) {
        super.setEntityManager(em);
    }
    
    @Override
    public Assessment findMostRecentAssessment(){
        QAssessment qAssessment = QAssessment.assessment;
        // The outer query filters on time alone, so the latest completed time must belong to a
        // single row, since uniqueResult accepts only one match.
        return from(qAssessment)
                .where(qAssessment.assessmentTime.eq(new JPASubQuery().from(qAssessment).where(qAssessment.assessing.isFalse()).unique(qAssessment.assessmentTime.max())))
                .uniqueResult(qAssessment);
    }
    
    @Override
    public Assessment findFirstAssessment() {
	QAssessment qAssessment = QAssessment.assessment;
	return from(qAssessment)
		.where(qAssessment.assessmentTime.eq(new JPASubQuery().from(qAssessment).where(qAssessment.assessing.isFalse()).unique(qAssessment.assessmentTime.min())))
		.uniqueResult(qAssessment);
    }
    
    @Override
    public Assessment findMostRecentAssessmentFromPrecedingDay(IAssessment inputAssessment){
        QAssessment qAssessment = QAssessment.assessment;
        // Moves to the last millisecond of the day before the input: an input at 10:15 on day 12
        // becomes 23:59:59.999 on day 11, and add() rolls back into the prior month on day 1. The
        // strict before() then admits every completed assessment up to that instant.
        Calendar cal = DateUtils.getCalendarInstance(inputAssessment.getAssessmentTime());
        cal.add(Calendar.DAY_OF_MONTH, -1);
        cal.set(Calendar.HOUR_OF_DAY, cal.getMaximum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getMaximum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getMaximum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getMaximum(Calendar.MILLISECOND));
        
        return from(qAssessment)
                .where(qAssessment.assessmentTime.eq(new JPASubQuery().from(qAssessment).where(qAssessment.assessing.isFalse().and(qAssessment.assessmentTime.before(cal.getTime()))).unique(qAssessment.assessmentTime.max())))
                .uniqueResult(qAssessment);
    }
    
    @Override
    public Assessment findLastAssessmentByDate(Date date){
        QAssessment qAssessment = QAssessment.assessment;
        // eq or before makes the bound inclusive, so an assessment at exactly date qualifies.
        return from(qAssessment)
                .where(qAssessment.assessmentTime.eq(new JPASubQuery().from(qAssessment).where(qAssessment.assessing.isFalse().and(qAssessment.assessmentTime.eq(date).or(qAssessment.assessmentTime.before(date)))).unique(qAssessment.assessmentTime.max())))
                .uniqueResult(qAssessment);
    }
    
    @Override
    public List<Assessment> findAll() {
	// Completed assessments only, oldest first; the empty where() adds no condition.
	return fromCompleted().where().orderBy(QAssessment.assessment.assessmentTime.asc()).list(QAssessment.assessment);
    }
    
    @Override
    public List<Assessment> findAllAssessing() {
	return fromAssessing().where().list(QAssessment.assessment);
    }
    
    @Override
    public Assessment findFirstAssessmentForScope(Long scopeID) {        
        QAssessment qAssessment = QAssessment.assessment;
        QFindingsGroup qFindingsGroup = QFindingsGroup.findingsGroup;
        QScopeEntry qScopeEntry = QScopeEntry.scopeEntry;
        
        // The subquery joins findings groups to scope entries by asset and takes the lowest
        // groupID among groups whose asset belongs to the scope. It matches that value against
        // Assessment ids, so a scope with no such group yields null.
        return from(qAssessment)
                .where(qAssessment.id.eq(new JPASubQuery().from(qFindingsGroup, qScopeEntry).where(qFindingsGroup.assetID.eq(qScopeEntry.assetID).and(qScopeEntry.scope.scopeID.eq(scopeID))).unique(qFindingsGroup.groupID.min())))
                .uniqueResult(qAssessment);
    }

    
    //<editor-fold defaultstate="collapsed" desc="Private Convenience Methods">

    private JPQLQuery fromCompleted() {
	// Shared base query restricted to completed assessments; callers add ordering and projection.
	QAssessment qAssessment = QAssessment.assessment;
	return from(qAssessment).where(qAssessment.assessing.isFalse());
    }

    private JPQLQuery fromAssessing() {
	QAssessment qAssessment = QAssessment.assessment;
	return from(qAssessment).where(qAssessment.assessing.isTrue());
    }

    //</editor-fold>

}
