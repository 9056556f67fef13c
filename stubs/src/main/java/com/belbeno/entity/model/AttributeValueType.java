// Stand-in for the host's attribute value types (not available here).
package com.belbeno.entity.model;

public enum AttributeValueType
{
	STRING,
	DOUBLE,
	INET_ADDR
}
