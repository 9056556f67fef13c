/*
 * Checked exception built either from a message alone or from a message plus an underlying cause.
 */
package com.belbeno.threat.service;

public class AssetThreatServiceException extends Exception {
    public AssetThreatServiceException(String message) {
        super(message);
    }

    public AssetThreatServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
