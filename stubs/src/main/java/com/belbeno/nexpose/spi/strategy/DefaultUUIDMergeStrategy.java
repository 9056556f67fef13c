// Stand-in for the scanner console's filter merge rule (not available here).
package com.belbeno.nexpose.spi.strategy;

import com.belbeno.nexpose.domain.Filter;
import com.belbeno.nexpose.domain.FilterType;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Merges the assets of several filters: within one filter type an asset in any filter counts
 * (union), across types it must be in every type present (intersection). No filters, no assets.
 */
public final class DefaultUUIDMergeStrategy
{
	public static DefaultUUIDMergeStrategy getInstance()
	{
		return ms_instance;
	}

	/**
	 * @param assetsByFilter the asset UUIDs of each filter
	 */
	public Set<UUID> merge(Map<Filter, ? extends Collection<UUID>> assetsByFilter)
	{
		Map<FilterType, Set<UUID>> byType = new EnumMap<FilterType, Set<UUID>>(FilterType.class);
		for (Map.Entry<Filter, ? extends Collection<UUID>> entry : assetsByFilter.entrySet())
		{
			Set<UUID> union = byType.get(entry.getKey().getType());
			if (union == null)
			{
				union = new HashSet<UUID>();
				byType.put(entry.getKey().getType(), union);
			}
			union.addAll(entry.getValue());
		}
		Set<UUID> result = null;
		for (Set<UUID> union : byType.values())
		{
			if (result == null)
			{
				result = union;
			}
			else
			{
				result.retainAll(union);
			}
		}
		return result == null ? new HashSet<UUID>() : result;
	}

	private DefaultUUIDMergeStrategy()
	{
	}

	private static final DefaultUUIDMergeStrategy ms_instance = new DefaultUUIDMergeStrategy();
}
