package com.belbeno.threat.model;

import java.util.UUID;

/**
 * Defines the call back interface for configuration summary generation
 */
interface IConfigurationSummaryCallback {
    /**
     * Package-private, so only types in this package can implement or call it.
     */
    void assetCovered(UUID assetID, String configurationName);

    void assetNotCovered(UUID assetID, String configurationName);
}
