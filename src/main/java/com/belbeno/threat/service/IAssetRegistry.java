package com.belbeno.threat.service;

import com.belbeno.threat.service.asset.IWindowsDesktop;

import java.util.UUID;

/**
 * The IAssetRegistry brokers access to assets. Using an IAssetRegistry allows callers to not depend directly
 * on any particular implementation of how they get assets.
 */
public interface IAssetRegistry {
    /**
     * Only a Windows desktop view is offered; no other asset kinds are reachable through this
     * registry.
     */
    IWindowsDesktop getWindowsDesktopAsset(UUID assetID);
}
