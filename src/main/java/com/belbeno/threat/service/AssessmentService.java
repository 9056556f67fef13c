package com.belbeno.threat.service;

import com.belbeno.threat.model.IAssessment;
import com.belbeno.threat.model.IThreat;

import java.util.Collection;
import java.util.Date;

/**
 * Of these methods, only createNew returns an UpdatableAssessmentContext that can save findings.
 */
public interface AssessmentService {
    AssessmentContext findMostRecentContext();
    /**
     * Get an assessment context based on an existing assessment, such as one created with {@link #createNew()}
     * or a historical assessment.
     */
    AssessmentContext findContextByAssessment(IAssessment assessment);
    AssessmentContext findLastContextByDate(Date date);
    Collection<IAssessment> findAllAssessments();
    Collection<IAssessment> findActiveAssessments();
    IAssessment findMostRecentAssessment();
    /**
     * Takes the threat type only, so the result depends on type and not on a specific threat.
     */
    IAssessment findFirstAssessment(IThreat.Type threatType);
    IAssessment findAssessmentById(long assessmentId);
    /**
     * Both take a reference and look up the preceding-day counterpart, one as an assessment and
     * one as a context.
     */
    IAssessment findPrecedingDayAssessment(IAssessment referenceAssessment);
    AssessmentContext findPrecedingDayContext(AssessmentContext referenceContext);

    Collection<IAssessment> findDailyAssessments(Date startDate, Date endDate);

    /**
     * Returns a {@link UpdatableAssessmentContext}, or a Context, that can be modified & then saved into the database.
     */
    UpdatableAssessmentContext createNew();
}
