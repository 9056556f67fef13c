package com.belbeno.controls.report;

import com.belbeno.asset.service.AssetServiceException;
import com.belbeno.threat.model.IAssetSummary;
import com.belbeno.threat.model.IThreat;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

/**
 * Callback through which the report service pulls the assets of a CSV report, one page at a time.
 */
public interface IAssetRetriever
{
	/**
	 * @param threatType the threat type given to {@link IReportService#generateCsv}
	 * @param page the page the report service wants next
	 */
	Page<? extends IAssetSummary> getPages(IThreat.Type threatType, PageRequest page) throws AssetServiceException;
}
