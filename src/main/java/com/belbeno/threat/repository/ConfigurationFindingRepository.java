/*
 * Spring Data JPA repository for ConfigurationFinding, with a derived lookup by asset ID and
 * findings ID plus the custom queries.
 */
package com.belbeno.threat.repository;

import com.belbeno.threat.model.ConfigurationFinding;

import java.util.Collection;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ConfigurationFindingRepository extends JpaRepository<ConfigurationFinding, Long>, ConfigurationFindingRepositoryCustom{
    
    public Collection<ConfigurationFinding> findByAssetIDAndFindingsID(UUID assetID, Long findingsID);

}
