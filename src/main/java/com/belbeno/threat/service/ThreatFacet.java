/*
 * The six kinds of key that are paired with a name in facet lookups across these services.
 */
package com.belbeno.threat.service;

public enum ThreatFacet {
	ASSET, THREAT_VECTOR, THREAT, SECURITY_CONTROL, CONFIGURATION, CONFIGURATION_OVERALL
}
