// Stand-in for the host's asset search request (not available here): element and attribute criteria.
package com.belbeno.asset.service;

import com.belbeno.asset.search.AssetAttributeSearchCriteria;
import com.belbeno.asset.search.AssetElementSearchCriteria;
import com.belbeno.asset.search.LogicOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * An asset matches when every AND criterion holds and, if there are OR criteria, at least one of
 * them holds.
 */
public class AssetSearchRequest
{
	public void addAssetElementSearchCriteria(AssetElementSearchCriteria criteria)
	{
		m_elementCriteria.add(criteria);
	}

	public void addAssetAttributeSearchCriteria(AssetAttributeSearchCriteria criteria)
	{
		m_attributeCriteria.add(criteria);
	}

	boolean matches(JsonAsset asset)
	{
		boolean anyOr = false;
		boolean orHit = false;
		for (AssetElementSearchCriteria criteria : m_elementCriteria)
		{
			boolean hit = criteria.matches(asset.getElementValues(criteria.getElementType(), criteria.getAttributeName()));
			if (criteria.getLogicOperation() == LogicOperation.OR)
			{
				anyOr = true;
				orHit |= hit;
			}
			else if (!hit)
			{
				return false;
			}
		}
		for (AssetAttributeSearchCriteria criteria : m_attributeCriteria)
		{
			boolean hit = criteria.matches(asset.getAttributeValue(criteria.getAttributeName()));
			if (criteria.getLogicOperation() == LogicOperation.OR)
			{
				anyOr = true;
				orHit |= hit;
			}
			else if (!hit)
			{
				return false;
			}
		}
		return !anyOr || orHit;
	}

	private final List<AssetElementSearchCriteria> m_elementCriteria = new ArrayList<AssetElementSearchCriteria>();
	private final List<AssetAttributeSearchCriteria> m_attributeCriteria = new ArrayList<AssetAttributeSearchCriteria>();
}
