/*
 * Declares the hand-written Assessment queries that Spring Data merges into AssessmentRepository.
 * AssessmentRepositoryImpl supplies them with Querydsl, and most of them consider only assessments
 * whose assessing flag is false.
 */
package com.belbeno.threat.repository;

import com.belbeno.threat.model.Assessment;
import com.belbeno.threat.model.IAssessment;

import java.util.Date;
import java.util.List;

public interface AssessmentRepositoryCustom {

    Assessment findMostRecentAssessment();
    
    Assessment findFirstAssessment();
    
    Assessment findMostRecentAssessmentFromPrecedingDay(IAssessment inputAssessment);
    
    Assessment findLastAssessmentByDate(Date date);
    
    List<Assessment> findAll();
    
    List<Assessment> findAllAssessing();
    
    Assessment findFirstAssessmentForScope(Long scopeID);

}
