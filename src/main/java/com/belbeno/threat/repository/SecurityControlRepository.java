package com.belbeno.threat.repository;

import com.belbeno.threat.model.SecurityControl;

import java.util.Collection;

import org.springframework.data.repository.CrudRepository;

/**
 * Defines the repository for existing security control definitions.
 *
 */
public interface SecurityControlRepository extends CrudRepository<SecurityControl, Long> {

    /**
     * Find unique security control by name.
     *
     * @param name
     *        to look for
     * @return security control if found
     */
    public SecurityControl findByName(String name);

    /**
     * Finds security controls that the supplied configuration is included in.
     *
     * @param configurationName
     *        configuration to search for
     * @return security controls that the configuration is included in
     */
    public Collection<SecurityControl> findByConfigurationsName(String configurationName);

    /**
     * Finds security controls by their enabled state.
     *
     * @param enabled enabled/disabled state of the security control
     * @return security controls matching the enabled state
     */
    public Collection<SecurityControl> findByEnabled(boolean enabled);
}
