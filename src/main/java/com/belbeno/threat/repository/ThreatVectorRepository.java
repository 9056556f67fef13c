package com.belbeno.threat.repository;

import com.belbeno.threat.model.ThreatVector;

import org.springframework.data.repository.CrudRepository;

/**
 * Defines the repository for existing threat vector definitions.
 *
 */
public interface ThreatVectorRepository extends CrudRepository<ThreatVector, Long> {

    /**
     * Finds a vector by unique name.
     *
     * @param name
     *        to look for
     * @return vector object graph
     */
    public ThreatVector findByName(String name);
}
