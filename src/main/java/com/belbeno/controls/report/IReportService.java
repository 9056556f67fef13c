package com.belbeno.controls.report;

import com.belbeno.asset.service.AssetServiceException;
import com.belbeno.controls.report.generator.ReportGeneratorException;
import com.belbeno.threat.model.IThreat;

import java.io.InputStream;
import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

/**
 * Generates the downloadable reports: asset lists as CSV and guidance reports as PDF.
 */
public interface IReportService
{
	/**
	 * Writes every asset the retriever yields to the response as a CSV attachment; I/O failures are
	 * thrown as {@link java.io.UncheckedIOException}.
	 */
	void generateCsv(IAssetRetriever retriever, IThreat.Type threatType, HttpServletResponse response, Locale locale)
		throws AssetServiceException;

	/**
	 * A PDF of one guidance item. The names after threatName are optional and select the facet the
	 * grades are computed for, in the order GuidanceService.getGuidances takes them.
	 */
	InputStream generateStepByStepReport(String guidanceName, String threatName, String threatVectorName,
		String securityControlCoverageName, String securityControlName, Locale locale) throws ReportGeneratorException;

	/** A PDF of the threat's grades and its ranked guidance with improvement and target grades. */
	InputStream generateNextStepsReport(IThreat.Type threatType, Locale locale) throws ReportGeneratorException;
}
