/*
 * Spring Data CRUD repository for ApplicationPreference rows keyed by Long, with a derived lookup
 * by name.
 */
package com.belbeno.threat.repository;

import com.belbeno.threat.model.ApplicationPreference;

import org.springframework.data.repository.CrudRepository;

public interface ApplicationPreferenceRepository extends CrudRepository<ApplicationPreference, Long> {

  ApplicationPreference findByName (String name);
}
