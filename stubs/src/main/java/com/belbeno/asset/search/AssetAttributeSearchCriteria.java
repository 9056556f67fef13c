// Stand-in for the host's asset attribute search criterion (not available here): a condition on one
// asset-level attribute, such as the primary IP address.
package com.belbeno.asset.search;

import com.belbeno.entity.model.AttributeValueType;

/**
 * Has no expression type: the attribute must equal the value, ignoring case, whatever the value type.
 */
public class AssetAttributeSearchCriteria
{
	/**
	 * @param operation how this criterion joins the request's other criteria
	 */
	public AssetAttributeSearchCriteria(String attributeName, AttributeValueType valueType, LogicOperation operation,
		String value)
	{
		m_attributeName = attributeName;
		m_operation = operation;
		m_value = value;
	}

	public String getAttributeName()
	{
		return m_attributeName;
	}

	public LogicOperation getLogicOperation()
	{
		return m_operation;
	}

	public boolean matches(Object assetValue)
	{
		return assetValue != null && assetValue.toString().equalsIgnoreCase(m_value);
	}

	private final String m_attributeName;
	private final LogicOperation m_operation;
	private final String m_value;
}
