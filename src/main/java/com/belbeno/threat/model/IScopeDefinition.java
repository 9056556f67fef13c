package com.belbeno.threat.model;

import java.util.Set;

/**
 * Each set restricts one dimension of the asset scope. Site selection also depends on
 * isSelectAllSiteIDs.
 */
public interface IScopeDefinition {
	/**
	 * The site identifiers that scope filter should be applied to. 
	 * @return a set of site identifiers.
	 */
	public Set<Integer> getSiteIDs();
	
	/**
	 * The asset group identifiers that scope filter should be applied to.
	 * @return a set of asset group identifiers
	 */
	public Set<Integer> getAssetGroupIDs();
	
	/**
	 * The criticality identifiers that scope filter should be applied to.
	 * @return a set of criticality identifiers
	 */
	public Set<Integer> getCriticalityIDs();
	
	/**
	 * The owner identifiers that scope filter should be applied to.
	 * @return a set of owner identifiers
	 */
	public Set<Integer> getOwnerIDs();
	
	/**
	 * The location identifiers that scope filter should be applied to.
	 * @return a set of location identifiers
	 */
	public Set<Integer> getLocationIDs();
	
	/**
	 * The custom identifiers that scope filter should be applied to.
	 * @return a set of custom identifiers
	 */
	public Set<Integer> getCustomIDs();
	
	/**
	 * Indicates if the user has selected all sites
	 * If true, sites are not considered in the database query.
	 * 
	 * @return whether or not all sites are being viewed.
	 */
	public boolean isSelectAllSiteIDs();
}
