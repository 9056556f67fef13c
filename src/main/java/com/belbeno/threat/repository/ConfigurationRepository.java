/*
 * Spring Data CRUD repository for Configuration, with derived lookups of one configuration by
 * exact name or several by a collection of names.
 */
package com.belbeno.threat.repository;

import com.belbeno.threat.model.Configuration;

import java.util.Collection;

import org.springframework.data.repository.CrudRepository;

public interface ConfigurationRepository extends CrudRepository<Configuration, Long> {
    
    public Configuration findByName(String name);
    public Collection<Configuration> findByNameIn(Collection<String> names);
}
