// Stand-in for the host's element search criterion (not available here): a condition on one attribute
// of an asset's elements of one type.
package com.belbeno.asset.search;

import com.belbeno.entity.model.AttributeValueType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class AssetElementSearchCriteria
{
	/**
	 * @param operation how this criterion joins the request's other criteria
	 * @param value     the single searched value (a String or a Double)
	 */
	public AssetElementSearchCriteria(String elementType, String attributeName, AttributeValueType valueType,
		LogicOperation operation, BooleanExpressionType expressionType, Object value)
	{
		this(elementType, attributeName, valueType, operation, LogicOperation.OR, expressionType,
			Collections.singletonList(value));
	}

	/**
	 * @param operation      how this criterion joins the request's other criteria
	 * @param valueOperation how the values combine: OR = any of them matches, AND = all of them do
	 */
	public AssetElementSearchCriteria(String elementType, String attributeName, AttributeValueType valueType,
		LogicOperation operation, LogicOperation valueOperation, BooleanExpressionType expressionType,
		List<?> values)
	{
		m_elementType = elementType;
		m_attributeName = attributeName;
		m_valueType = valueType;
		m_operation = operation;
		m_valueOperation = valueOperation;
		m_expressionType = expressionType;
		m_values = new ArrayList<Object>(values);
	}

	public String getElementType()
	{
		return m_elementType;
	}

	public String getAttributeName()
	{
		return m_attributeName;
	}

	public LogicOperation getLogicOperation()
	{
		return m_operation;
	}

	/**
	 * A searched value matches when any of the asset's values (one per element of the type)
	 * satisfies the comparison; the searched values then combine by the value operation.
	 */
	public boolean matches(Collection<?> assetValues)
	{
		boolean all = m_valueOperation == LogicOperation.AND;
		for (Object searched : m_values)
		{
			boolean hit = false;
			for (Object assetValue : assetValues)
			{
				if (assetValue != null && m_expressionType.evaluate(m_valueType, assetValue, searched))
				{
					hit = true;
					break;
				}
			}
			if (hit != all)
			{
				return hit;
			}
		}
		return all;
	}

	private final String m_elementType;
	private final String m_attributeName;
	private final AttributeValueType m_valueType;
	private final LogicOperation m_operation;
	private final LogicOperation m_valueOperation;
	private final BooleanExpressionType m_expressionType;
	private final List<Object> m_values;
}
