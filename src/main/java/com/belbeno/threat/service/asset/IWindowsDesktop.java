package com.belbeno.threat.service.asset;

import com.belbeno.entity.model.IVersion;

import java.util.UUID;

/**
 * The windows desktop interface provides the UUID, an array of passwords, and
 * this windows desktops version
 *
 */
public interface IWindowsDesktop {
    /**
     * @return The UUID for this windows desktop.
     */
    UUID getUUID();

    /**
     * @return The passwords for this windows desktop.
     */
    String []getPasswords();

    /**
     * @return The version of this desktop.
     */
    IVersion getVersion();
}
