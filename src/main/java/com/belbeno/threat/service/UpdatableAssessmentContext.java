/*
 * Writable AssessmentContext returned by AssessmentService.createNew. Findings are saved per asset
 * and configuration name with a state and an item map, copied for a set of assets, and written out
 * by saveFindingsToDatabase. save declares AssessmentClosedException.
 */
package com.belbeno.threat.service;

import com.belbeno.threat.model.ConfigurationStates;
import com.belbeno.threat.model.IConfigurationFinding;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

public interface UpdatableAssessmentContext extends AssessmentContext {
    IConfigurationFinding save(UUID assetId, String configurationName, ConfigurationStates state, Map<String, Object> item) throws AssessmentClosedException;
    void saveOnlyModifiedFindings(UUID assetId, IConfigurationFinding configurationFinding);
	void saveFindingsToDatabase();

    void close();

	/**
	 * Copies the findings for the given assets.
	 */
	void copyFindings(Set<UUID> assetIds);
}
