/*
 * Spring Data JPA repository for AssetScore rows, adding derived lookups by a set of asset UUIDs,
 * plain or paged, plus the custom scope queries.
 */
package com.belbeno.threat.repository;

import com.belbeno.threat.model.AssetScore;

import java.util.Collection;
import java.util.UUID;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

public interface AssetScoreRepository extends JpaRepository<AssetScore, Long>, AssetScoreRepositoryCustom{

    Collection<AssetScore> findByAssetUuidIn(Collection<UUID> uuids);

    Page<AssetScore> findByAssetUuidIn(Collection<UUID> uuids, Pageable page);

    Page<AssetScore> findAll(Pageable page);
}
