// Stand-in for the scanner console's site list (not available here).
package com.belbeno.nexpose.spi;

import com.belbeno.nexpose.domain.SiteSummary;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface ISiteSummaryService
{
	/**
	 * @param pageable the page; sorted by site name (sort property "name" or "siteName")
	 */
	Page<SiteSummary> findAll(Pageable pageable) throws SiteSummaryServiceException;
}
