/*
 * Wraps an IAsset as an IWindowsDesktop: the UUID and version come straight from the wrapped
 * asset, while getPasswords derives its values from the asset's elements.
 */
package com.belbeno.threat.model.asset;

import com.belbeno.asset.model.IAsset;
import com.belbeno.asset.model.IAssetElement;
import com.belbeno.entity.model.IVersion;
import com.belbeno.entity.model.IVersionedAttribute;
import com.belbeno.threat.service.asset.IWindowsDesktop;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class WindowsDesktopAsset implements IWindowsDesktop {

	public final static String KEY_USER = "USER";
	public final static String KEY_PW_HASH = "NTHASH";

	private final IAsset m_wrappedAsset;

	public WindowsDesktopAsset(IAsset asset) {
		m_wrappedAsset = asset;
	}

	@Override
	public UUID getUUID() {
		return m_wrappedAsset.getUuid();
	}

	@Override
	public IVersion getVersion() {
		return m_wrappedAsset.getVersion();
	}

	@Override
	public String[] getPasswords() {
		
		List<String> passwords = new ArrayList<String>();
		

		Collection<IAssetElement> els = m_wrappedAsset.getElements();
		
		// Each element whose type name equals KEY_USER adds the value of its latest KEY_PW_HASH
		// attribute. Elements of other types and users without that attribute add nothing, so an
		// asset with no such users yields an empty array.
		for (IAssetElement el : els) {
			if ( KEY_USER.equals(el.getType().getName()) ) {
				Map<String, IVersionedAttribute> attrs = el.getAssetElementAttributesLatest();
				  IVersionedAttribute hashAttribute = attrs.get(KEY_PW_HASH);
				if ( hashAttribute != null ) {
					String hash = hashAttribute.unwrapValue(String.class);
					passwords.add(hash);
				}
			}
		}
		
		return passwords.toArray(new String[]{});
	}

}
