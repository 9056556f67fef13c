/*
 * Spring Data repository for Assessment that combines CRUD access, an id lookup and the custom
 * queries.
 */
package com.belbeno.threat.repository;

import com.belbeno.threat.model.Assessment;

import org.springframework.data.repository.CrudRepository;

public interface AssessmentRepository extends CrudRepository<Assessment, Long>,AssessmentRepositoryCustom{
    
    Assessment findById(Long id);
    
}
