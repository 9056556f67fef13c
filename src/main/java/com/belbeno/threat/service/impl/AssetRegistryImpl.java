/*
 * Looks up an asset by ID through the asset service and wraps it as a Windows desktop asset,
 * returning null with a warning when the lookup fails or finds nothing.
 */
package com.belbeno.threat.service.impl;

import com.belbeno.asset.model.IAsset;
import com.belbeno.asset.service.AssetServiceException;
import com.belbeno.asset.service.IAssetService;
import com.belbeno.threat.model.asset.WindowsDesktopAsset;
import com.belbeno.threat.service.IAssetRegistry;
import com.belbeno.threat.service.asset.IWindowsDesktop;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AssetRegistryImpl implements IAssetRegistry {

	public IWindowsDesktop getWindowsDesktopAsset(UUID assetID) {
		IAsset toWrap = null;
		// A lookup exception is logged and leaves toWrap null, so the not-found warning below is
		// logged as well.
		try {
			toWrap = m_assetService.findAsset(assetID);
		} catch (AssetServiceException e) {
			ms_logger.warn("Problem looking up asset with ID: " + assetID, e);
		}
		if (toWrap != null) {
			return new WindowsDesktopAsset(toWrap);
		} else {
			ms_logger.warn("Asset with ID {} was not found in AssetManager", assetID);
		}
		// Callers must handle null for both a failed and a missing lookup.
		return null;
	}
	
	private static final Logger ms_logger = LoggerFactory.getLogger(AssetRegistryImpl.class);

        @Autowired
        private IAssetService m_assetService;
}
