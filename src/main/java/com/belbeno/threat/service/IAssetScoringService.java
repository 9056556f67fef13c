/*
 * Scores a given collection of asset ids, optionally against an AssessmentContext, or scores all
 * assets.
 */
package com.belbeno.threat.service;

import java.util.Collection;
import java.util.UUID;

public interface IAssetScoringService {

    void score(Collection<UUID> assetIds, AssessmentContext context);

    void score(Collection<UUID> assetIds);

    void scoreAll();
}
