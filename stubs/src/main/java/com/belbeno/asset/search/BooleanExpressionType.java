// Stand-in for the host's search comparisons (not available here).
package com.belbeno.asset.search;

import com.belbeno.entity.model.AttributeValueType;

import java.util.Locale;

public enum BooleanExpressionType
{
	CONTAINS_IGNORE_CASE,
	STARTS_WITH_IGNORE_CASE,
	GREATER_THAN;

	/**
	 * @return whether the asset's value (never null) satisfies this comparison with the searched
	 * value. DOUBLE values compare as numbers, everything else as text.
	 */
	public boolean evaluate(AttributeValueType valueType, Object assetValue, Object searched)
	{
		if (this == GREATER_THAN)
		{
			if (valueType == AttributeValueType.DOUBLE)
			{
				return toDouble(assetValue) > toDouble(searched);
			}
			return assetValue.toString().compareToIgnoreCase(searched.toString()) > 0;
		}
		String text = assetValue.toString().toLowerCase(Locale.ROOT);
		String part = searched.toString().toLowerCase(Locale.ROOT);
		return this == CONTAINS_IGNORE_CASE ? text.contains(part) : text.startsWith(part);
	}

	private static double toDouble(Object value)
	{
		return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
	}
}
