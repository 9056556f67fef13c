// Stand-in for the host's versioned attribute (not available here): the latest value of one attribute.
package com.belbeno.entity.model;

public interface IVersionedAttribute
{
	/** @return the value cast to the given type */
	<T> T unwrapValue(Class<T> type);
}
