package com.belbeno.threat.repository;

import com.belbeno.threat.model.ScopeImpl;

import org.springframework.data.repository.CrudRepository;

/**
 * Defines repository for the scope entity.
 *
 */
public interface ScopeRepository extends CrudRepository<ScopeImpl, Long> {
}
