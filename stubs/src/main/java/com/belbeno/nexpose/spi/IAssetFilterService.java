// Stand-in for the scanner console's asset filters (not available here): sites, asset groups and tags,
// and the assets in them.
package com.belbeno.nexpose.spi;

import com.belbeno.nexpose.domain.Filter;
import com.belbeno.nexpose.spi.strategy.DefaultUUIDMergeStrategy;

import java.util.Collection;
import java.util.UUID;

public interface IAssetFilterService
{
	/** @return every site, asset group and tag as a filter */
	Collection<Filter> getFilters() throws FilterServiceException;

	/** @return the UUIDs of the assets in the given filters, merged by the strategy */
	Collection<UUID> getFilteredUUIDResults(Collection<Filter> filters, DefaultUUIDMergeStrategy strategy);
}
