package com.belbeno.threat.service.util;

import com.belbeno.threat.model.ISecurityControl;

/**
 * Describes one change to a security control or configuration. Action allows only ENABLED or
 * DISABLED.
 */
public interface ISecurityControlChangeEventItem {
    /**
     * Get the name of the security control or configuration
     *
     * @return The name of the security control or configuration
     */
    String getSecurityControlName();

    /**
     * Get the action that occurred for a security control
     *
     * @return The action that occurred for a security control
     */
    Action getAction();

    /**
     * Get the security control
     *
     * @return The security control
     */
    ISecurityControl getSecurityControl();

    enum Action {
        ENABLED,
        DISABLED
    }
}
