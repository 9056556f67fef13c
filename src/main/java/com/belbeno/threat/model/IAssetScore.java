/*
 * Pairs an asset's UUID with its risk score as a boxed Double.
 */
package com.belbeno.threat.model;

import java.util.UUID;

public interface IAssetScore {
	public UUID getAssetUuid();
	public Double getRiskScore();
}
