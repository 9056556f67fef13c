package com.belbeno.threat.repository;

import com.belbeno.threat.model.Guidance;

import java.util.Collection;

import org.springframework.data.repository.CrudRepository;

/**
 * Defines the repository for existing Guidance definitions.
 *
 */
public interface GuidanceRepository extends CrudRepository<Guidance, Long> {

    /**
     * Find unique guidance by name.
     *
     * @param name
     *         to look for
     * @return guidance if found
     */
    public Guidance findByName(String name);

    /**
     * Finds guidance that the supplied configuration is included in.
     *
     * @param configurationName
     *         configuration to search for
     * @return guidance that the configuration is included in
     */
    public Collection<Guidance> findByConfigurationsName(String configurationName);
}
