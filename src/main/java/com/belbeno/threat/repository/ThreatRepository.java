package com.belbeno.threat.repository;

import com.belbeno.threat.model.Threat;

import org.springframework.data.repository.CrudRepository;

/**
 * Defines the repository for existing threat definitions.
 *
 */
public interface ThreatRepository extends CrudRepository<Threat, Long> {

    /**
     * Find unique threat by name.
     *
     * @param name
     *        to look for
     * @return threat if found
     */
    public Threat findByName(String name);

}
