package com.belbeno.threat.repository;

import com.belbeno.threat.model.Event;

import org.springframework.data.repository.CrudRepository;

/**
 * Defines the repository for the Event entity.
 *
 */
public interface EventRepository extends CrudRepository<Event, Long>, EventRepositoryCustom {
}
