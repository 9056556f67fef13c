package com.belbeno.threat.repository;

import com.belbeno.threat.model.FindingsGroup;

import java.util.Collection;

import org.springframework.data.repository.CrudRepository;

/**
 * Defines the repository for the Finding Group.
 *
 */
public interface FindingsGroupRepository extends CrudRepository<FindingsGroup, Long> {

    /**
     * Finds findings groups by group ID
     *
     * @param groupId
     * @return findings groups for the given group ID
     */
    public Collection<FindingsGroup> findByGroupID(Long groupId);

}
