/*
 * Links a group, a findings group, an asset and a findings id.
 */
package com.belbeno.threat.model;

import java.util.UUID;

public interface IFindingsGroup {
	public Long getGroupID();
	
	public Long getFindingsGroupID();
		
	public UUID getAssetID();
	
	public Long getFindingsID();
}
