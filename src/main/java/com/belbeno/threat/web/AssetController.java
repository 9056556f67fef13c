/*
 * Serves asset listings in two forms: paged JSON of AssetDMO objects and CSV downloads written to
 * the servlet response. Each JSON endpoint turns the threat name into a threat type, gets a page
 * of summaries from the asset threat service, and passes it through convertAssets, which builds
 * one DMO per summary and keeps the source total. Each CSV endpoint wraps the same service query
 * in an IAssetRetriever and hands it to the report service, which calls getPages with a page
 * request. Guidance endpoints first resolve the guidance to a set of asset UUIDs through the
 * configuration and guidance services, then look those assets up by threat.
 */
package com.belbeno.threat.web;

import com.belbeno.asset.assessor.AggregationRules;
import com.belbeno.asset.service.AssetServiceException;
import com.belbeno.controls.dto.AssetDMO;
import com.belbeno.controls.dto.AssetRiskSummary;
import com.belbeno.controls.report.IAssetRetriever;
import com.belbeno.controls.report.IReportService;
import com.belbeno.threat.model.Asset;
import com.belbeno.threat.model.ConfigurationCoverageDetails;
import com.belbeno.threat.model.ConfigurationStates;
import com.belbeno.threat.model.IAssetSummary;
import com.belbeno.threat.model.IConfiguration;
import com.belbeno.threat.model.IConfigurationFinding;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.service.ConfigurationService;
import com.belbeno.threat.service.GuidanceService;
import com.belbeno.threat.service.IAssetSummaryService;
import com.belbeno.threat.service.IAssetThreatService;
import com.belbeno.threat.service.ThreatFacet;
import com.belbeno.threat.web.util.TemplateUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/asset")
public class AssetController   {

	/**
	 * Returns a one-entry map under the key totalAssets, holding the service's count of assets for
	 * the threat type.
	 */
	@RequestMapping(value="/totalAssets", method=RequestMethod.GET)
	@ResponseBody
	public HashMap<String, Long> totalAssets(
			@RequestParam(value="threatName", required=true) String threatName) {
		IThreat.Type threatType = IThreat.Type.getThreatType(threatName);

		HashMap<String, Long> assetCount = new HashMap<String, Long>();
		assetCount.put("totalAssets", m_assetSummaryService.getAssetCountByThreatType(threatType));
		return assetCount;
	}

	/**
	 * Returns the service's risk summary for the threat type directly, with no conversion.
	 */
	@RequestMapping(value="/assetRiskSummary", method=RequestMethod.GET)
	@ResponseBody
	public AssetRiskSummary getAssetsSummary(
			@RequestParam(value="threatName", required=true) String threatName) {
		IThreat.Type threatType = IThreat.Type.getThreatType(threatName);
		return m_assetSummaryService.getAssetRiskSummary(threatType);
	}

	/**
	 * Spring fills the Pageable from the request and the Locale from the request's locale. The
	 * locale is used only to localize the countermeasure reasons in each DMO.
	 */
	@RequestMapping(value="/search", method=RequestMethod.GET, produces={"application/json"})
	@ResponseBody
	public Page<? extends AssetDMO> search(@RequestParam(value="text", required=true) String text,
		@RequestParam(value="threatName", required=true) String threatName,
		Pageable page, Locale locale)  throws AssetServiceException {
		IThreat.Type threatType = IThreat.Type.getThreatType(threatName);

		return convertAssets(m_assetService.findByFreeText(threatType, text, page), page, locale);
	}

	/**
	 * Has no URL mapping and is meant for Java callers. Unlike search, it passes no threat type to
	 * the free-text query.
	 */
	public Page<? extends AssetDMO> searchAll (String text,
		Pageable page, Locale locale)  throws AssetServiceException {
		return convertAssets(m_assetService.findByFreeText(text, page), page, locale);
	}

	/**
	 * Writes the same free-text matches as search, but as CSV. The report service drives paging
	 * through the retriever, so no Pageable is taken from the request.
	 */
	@RequestMapping(value="/search/csv", method=RequestMethod.GET, produces={"text/csv"})
	public void searchAsCsv(@RequestParam(value="text", required=true) final String text,
			@RequestParam(value="threatName", required=true) String threatName,
			final Locale locale,
			final HttpServletResponse response)
			throws AssetServiceException {

    final IThreat.Type threatType = IThreat.Type.getThreatType(threatName);

    // The retriever captures text from this method. Its threatType parameter hides the local
    // variable, so the query uses the type that the report service passes to getPages.
    IAssetRetriever retriever = new IAssetRetriever() {
			@Override public Page<? extends IAssetSummary> getPages(final IThreat.Type threatType, PageRequest page)
			throws AssetServiceException {
				return m_assetService.findByFreeText(threatType, text, page);
			}
		};

		m_reportService.generateCsv(retriever, threatType, response, locale);
	}


	/**
	 * Lists a page of the assets for the threat type, converted to DMOs.
	 */
	@RequestMapping(value="/byThreat", method=RequestMethod.GET)
	@ResponseBody
	public Page<? extends AssetDMO> byThreat(
			@RequestParam(value="threatName", required=true) String threatName,
			Pageable pageable,
			Locale locale) throws AssetServiceException {
		IThreat.Type threatType = IThreat.Type.getThreatType(threatName);

		return convertAssets(m_assetService.findByThreat(threatType, pageable), pageable, locale);
	}

	/**
	 * Has no URL mapping. Lists every asset without a threat filter, converted the same way as the
	 * mapped endpoints.
	 */
	public Page<? extends AssetDMO> retrieveAll(Pageable pageable, Locale locale) throws AssetServiceException {
		return convertAssets(m_assetService.findAll(pageable), pageable, locale);
	}

	/**
	 * CSV form of byThreat; the retriever repeats findByThreat for each page the report service
	 * asks for.
	 */
	@RequestMapping(value="/byThreat/csv", method=RequestMethod.GET, produces={"text/csv"})
	public void byThreatAsCsv(@RequestParam(value="threatName", required=true) String threatName,
			Locale locale,
			HttpServletResponse response)
	throws AssetServiceException {

				final IThreat.Type threatType = IThreat.Type.getThreatType(threatName);

				IAssetRetriever retriever = new IAssetRetriever() {
					@Override public Page<? extends IAssetSummary> getPages(final IThreat.Type threatType, PageRequest page)
					throws AssetServiceException {
						return m_assetService.findByThreat(threatType, page);
					}
				};

				m_reportService.generateCsv(retriever, threatType, response, locale);
	}

	/**
	 * Lists the assets for one threat vector within a threat. When the client gives no sort, the
	 * result is ordered by risk score.
	 */
	@RequestMapping(value="/byThreatVector.json", method=RequestMethod.GET)
	@ResponseBody
	public Page<? extends AssetDMO> byThreatVector(
			@RequestParam(value="threatName", required=true) String threatName,
			@RequestParam(value="threatVectorName", required=true) String threatVectorName,
			Pageable pageable,
			Locale locale) throws AssetServiceException {
		IThreat.Type threatType = IThreat.Type.getThreatType(threatName);
		// With no sort on the request, the page is rebuilt with the same number and size, sorted
		// ascending on riskScore. For example, page 2 of size 25 stays page 2 of size 25, ordered
		// lowest score first.
		if (pageable.getSort() == null) {
			pageable  = new PageRequest(pageable.getPageNumber(), pageable.getPageSize(),
					Sort.Direction.ASC, "riskScore");
		}
		return convertAssets(m_assetService.findByThreatAndThreatVector(threatType, threatVectorName, pageable), pageable, locale);
	}

	/**
	 * CSV form of byThreatVector. The vector name is captured by the retriever, and the default
	 * riskScore sort is not applied here.
	 */
	@RequestMapping(value="/byThreatVector/csv", method=RequestMethod.GET, produces={"text/csv"})
	public void byThreatVectorAsCsv(@RequestParam(value="threatName", required=true) String threatName,
			@RequestParam(value="threatVectorName", required=true) final String threatVectorName,
			Locale locale,
			HttpServletResponse response)
			throws AssetServiceException {
				final IThreat.Type threatType = IThreat.Type.getThreatType(threatName);

				IAssetRetriever retriever = new IAssetRetriever() {
					@Override public Page<? extends IAssetSummary> getPages(final IThreat.Type threatType, PageRequest page)
						throws AssetServiceException {
							return m_assetService.findByThreatAndThreatVector(threatType, threatVectorName, page);
					}
				};

				m_reportService.generateCsv(retriever, threatType, response, locale);
	}


  /**
   * Answers exactly like bySecurityControl: only the threat type and security control name reach
   * the query.
   */
  @Deprecated
  @RequestMapping(value="/byCountermeasure.json", method=RequestMethod.GET)
  @ResponseBody
  public Page<? extends AssetDMO> byCountermeasure(
    @RequestParam(value="threatName", required=true) String threatName,
    @RequestParam(value="threatVectorName", required=true) String threatVectorName,
    @RequestParam(value="securityControlName", required=true) String securityControlName,
			Pageable pageable,
			Locale locale) throws AssetServiceException {
		IThreat.Type threatType = IThreat.Type.getThreatType(threatName);

		return convertAssets(m_assetService.findBySecurityControl(threatType, securityControlName, pageable), pageable, locale);
	}


	/**
	 * Lists assets matched by security control name within the threat type.
	 */
	@RequestMapping(value="/bySecurityControl.json", method=RequestMethod.GET)
  	@ResponseBody
	public Page<? extends AssetDMO> bySecurityControl(
			@RequestParam(value="securityControlName", required=true) String securityControlName,
			@RequestParam(value="threatName", required=true) String threatName,
			Pageable pageable,
			Locale locale) throws AssetServiceException {
		IThreat.Type threatType = IThreat.Type.getThreatType(threatName);
		return convertAssets(m_assetService.findBySecurityControl(threatType, securityControlName, pageable), pageable, locale);
	}

  	/**
  	 * CSV form of bySecurityControl, with the control name captured by the retriever.
  	 */
  	@RequestMapping(value="/bySecurityControl/csv", method=RequestMethod.GET, produces={"text/csv"})
    public void bySecurityControlAsCsv(@RequestParam(value="threatName", required=true) String threatName,
		@RequestParam(value="securityControlName", required=true) final String securityControlName,
		Locale locale,
		HttpServletResponse response) throws AssetServiceException {

		final IThreat.Type threatType = IThreat.Type.getThreatType(threatName);
		IAssetRetriever retriever = new IAssetRetriever() {
			@Override public Page<? extends IAssetSummary> getPages(final IThreat.Type threatType, PageRequest page)
			throws AssetServiceException {
        return m_assetService.findBySecurityControl(threatType, securityControlName, page);
			}
		};
    m_reportService.generateCsv(retriever, threatType, response, locale);
	}

	/**
	 * Looks up one asset by its UUID string. UUID.fromString throws IllegalArgumentException for a
	 * malformed value before any query runs.
	 */
	@RequestMapping(value="/byUuid.json", method=RequestMethod.GET)
	@ResponseBody
	public AssetDMO byUuid(@RequestParam(value="uuid", required=true) String uuid,  Locale locale) throws AssetServiceException {
		Collection<UUID> uuids = Arrays.asList(UUID.fromString(uuid));
	    // A first page of 10 is enough, because one UUID should match at most one asset.
	    Pageable pageable = new PageRequest(0,10);
	    Page<? extends Asset> assetPage = m_assetService.findAll(uuids, pageable);
	    List<? extends Asset> assets = assetPage.getContent();
	    // The DMO is returned only when exactly one asset came back. Zero matches, or several,
	    // give a null result.
	    if (assets.size() == 1){
	    	return buildAsset(assets.get(0), new AssetDMO.Builder(), locale);
	    }
	    return null;
	}

	/**
	 * Takes a comma-separated list of UUIDs and returns the plain list of DMOs, without page
	 * metadata. Entries are not trimmed, so a space after a comma makes that entry fail to parse.
	 */
	@RequestMapping(value="/byUuids.json", method=RequestMethod.GET)
	@ResponseBody
	public List<? extends AssetDMO> byUuids (@RequestParam(value="uuids", required=true) String uuidsAsString, Locale locale)  throws AssetServiceException {
		String[] uuidsAsStrings = uuidsAsString.split(",");
		// The set drops repeated UUIDs. For example, "a,b,a" yields two ids and a page size of 2.
		Collection<UUID> uuids = new HashSet<UUID>();
		for (String stringUuid : uuidsAsStrings) {
			UUID uuid = UUID.fromString(stringUuid);
			uuids.add(uuid);
		}
		// The page size equals the number of distinct ids, so every matching asset fits in the
		// single first page.
		Pageable pageable = new PageRequest(0, uuids.size());

		Page<? extends AssetDMO> page = convertAssets(m_assetService.findAll(uuids, pageable), pageable, locale);
		return page.getContent();
	}

	/**
	 * CSV form of the UUID lookup, filtered by threat as well. Parsing works the same way as
	 * byUuids.
	 */
	@RequestMapping(value="/byUuids/csv", method=RequestMethod.GET)
	public void byUuidsAsCsv (@RequestParam(value="uuids", required=true) String uuidsAsString,
			@RequestParam(value="threatName", required=true) String threatName,
			Locale locale,
			HttpServletResponse response) throws AssetServiceException {
		final IThreat.Type threatType = IThreat.Type.getThreatType(threatName);

		String[] uuidsAsStrings = uuidsAsString.split(",");
		Collection<UUID> uuids = new HashSet<UUID>();
		for (String stringUuid : uuidsAsStrings) {
			UUID uuid = UUID.fromString(stringUuid);
			uuids.add(uuid);
		}

		IAssetRetriever retriever = new IAssetRetriever() {
			@Override public Page<? extends IAssetSummary> getPages(final IThreat.Type threatType, PageRequest page)
			throws AssetServiceException {
				// This uses the type resolved again from the request's threatName, not the
				// getPages argument, and the uuids set captured from the enclosing method.
				return m_assetService.findByThreat(IThreat.Type.getThreatType(threatName), uuids, page);
			}
		};

		m_reportService.generateCsv(retriever, threatType, response, locale);
	}

	/**
	 * Lists assets matched by the security control coverage name within the threat type.
	 */
	@RequestMapping(value="/byConfiguration.json", method=RequestMethod.GET)
	@ResponseBody
	public Page<? extends AssetDMO> byConfiguration(
			@RequestParam(value="securityControlCoverageName", required=true) String securityControlCoverageName,
			@RequestParam(value="threatName", required=true) String threatName,
			Pageable page, Locale locale) throws AssetServiceException {
		IThreat.Type threatType = IThreat.Type.getThreatType(threatName);
		return convertAssets(m_assetService.findBySecurityControlConfiguration(threatType,securityControlCoverageName, page), page, locale);
	}

	/**
	 * CSV form of byConfiguration, with the coverage name captured by the retriever.
	 */
	@RequestMapping(value="/byConfiguration/csv", method=RequestMethod.GET, produces={"text/csv"})
	public void byConfigurationAsCsv(@RequestParam(value="securityControlCoverageName", required=true) final String securityControlCoverageName,
			@RequestParam(value="threatName", required=true) final String threatName,
			Locale locale,
			HttpServletResponse response)
			throws AssetServiceException {

				final IThreat.Type threatType = IThreat.Type.getThreatType(threatName);

				IAssetRetriever retriever = new IAssetRetriever() {
					@Override public Page<? extends IAssetSummary> getPages(final IThreat.Type threatType, PageRequest page)
							throws AssetServiceException {
						return m_assetService.findBySecurityControlConfiguration(threatType, securityControlCoverageName, page);
					}
				};

				m_reportService.generateCsv(retriever, threatType, response, locale);
	}

	/**
	 * Lists assets linked to a guidance item through shared configurations. The optional vector
	 * name narrows which configurations count, and the default riskScore sort is applied when the
	 * client gives none.
	 */
	@RequestMapping(value="/byGuidance.json", method=RequestMethod.GET)
	@ResponseBody
	public Page<? extends AssetDMO> byGuidance(
			@RequestParam(value="threatName", required=true) final String threatName,
			@RequestParam(value="threatVectorName", required=false) final String threatVectorName,
			@RequestParam(value="guidanceName", required=true) final String guidanceName,
			Pageable pageable,
			Locale locale) throws AssetServiceException {
		// The asset ids are computed before paging, so the page request only orders and slices
		// this fixed set.
		Collection<UUID> assetIDs = getAssetsByGuidance(threatName, threatVectorName, guidanceName);
		// Same default as byThreatVector: ascending riskScore, keeping the requested page number
		// and size.
		if (pageable.getSort() == null) {
			pageable  = new PageRequest(pageable.getPageNumber(), pageable.getPageSize(),
					Sort.Direction.ASC, "riskScore");
		}
		Page<? extends Asset> assets =
			m_assetService.findByThreat(IThreat.Type.getThreatType(threatName), assetIDs, pageable);
		return convertAssets(assets, pageable, locale);
	}

	/**
	 * CSV form of byGuidance. The id set is computed once, so every page the report service
	 * requests is filtered by the same assets.
	 */
	@RequestMapping(value="/byGuidance/csv", method=RequestMethod.GET, produces={"text/csv"})
	public void byGuidanceAsCsv(@RequestParam(value="threatName", required=true) final String threatName,
			@RequestParam(value="threatVectorName", required=false) final String threatVectorName,
			@RequestParam(value="guidanceName", required=true) final String guidanceName,
			Locale locale,
			HttpServletResponse response) throws AssetServiceException {

		final Collection<UUID> assetIDs = getAssetsByGuidance(threatName, threatVectorName, guidanceName);
		final IThreat.Type threatType = IThreat.Type.getThreatType(threatName);

		IAssetRetriever retriever = new IAssetRetriever() {
			@Override public Page<? extends IAssetSummary> getPages(final IThreat.Type threatType, PageRequest page)
					throws AssetServiceException {
				return m_assetService.findByThreat(IThreat.Type.getThreatType(threatName), assetIDs, page);
			}
		};

		m_reportService.generateCsv(retriever, threatType, response, locale);
	}


	/**
	 * Converts each summary on the page into a DMO and wraps the list in a new page. The new page
	 * carries the caller's Pageable and the source's total element count, so paging stays
	 * consistent. For example, 20 summaries out of 135 give 20 DMOs with a total of 135.
	 */
	private Page<? extends AssetDMO> convertAssets(Page <? extends IAssetSummary> assets, Pageable pageable, Locale locale) {
		List<AssetDMO> convertedAssets = new ArrayList<AssetDMO>();
		// One builder serves every asset. buildAsset sets every field it uses on each call,
		// including a null riskScore and an empty status map for plain summaries, so values from
		// the previous asset are overwritten.
		AssetDMO.Builder builder = new AssetDMO.Builder();

		Iterator<? extends IAssetSummary> it = assets.iterator();

		while (it.hasNext()) {
			AssetDMO convertedAsset = buildAsset(it.next(), builder, locale);
			convertedAssets.add(convertedAsset);
		}

		return new PageImpl <AssetDMO>(convertedAssets, pageable, assets.getTotalElements());
	}

	/**
	 * Only full Asset instances supply a risk score and countermeasure states. Any other summary
	 * gets a null score and an empty status map, while the common fields are copied from the
	 * summary.
	 */
	private AssetDMO buildAsset(IAssetSummary assetSummary, AssetDMO.Builder builder, Locale locale) {
		Double riskScore = null;
		Map<String, Map<String, ConfigurationCoverageDetails>> statesAndReasons = new HashMap<String, Map<String, ConfigurationCoverageDetails>>();
		if (assetSummary instanceof Asset) {
			Asset asset = (Asset)assetSummary;
			riskScore = asset.getRiskScore();
			setStates(statesAndReasons, asset.getCountermeasureStatus(), locale);
		}
		return builder.os(assetSummary.getOs())
		.name(assetSummary.getName())
		.uuid(assetSummary.getUuid())
		.owner(assetSummary.getOwner())
		.osCertainty(assetSummary.getOsCertainty())
		.ipAddress(assetSummary.getIpAddress())
		.hostname(assetSummary.getHostname())
		.date(assetSummary.getTimeStamp())
		.riskScore(riskScore)
		.countermeasureStatus(statesAndReasons)
		.build();
	}



	/**
	 * Fills statesAndReasons from the findings. The outer key is the control name, and the inner
	 * key is the configuration name, holding the finding's state and a localized reason. A message
	 * that fails to build is recorded as Undetermined rather than aborting the asset.
	 */
	private void setStates( Map<String, Map<String, ConfigurationCoverageDetails>> statesAndReasons,
			Map<String, Set<IConfigurationFinding>> findings, Locale locale) {
		for (Map.Entry<String, Set<IConfigurationFinding>> controlEntry : findings.entrySet()) {
			String control = controlEntry.getKey();
			Set<IConfigurationFinding> configurationFindings = controlEntry.getValue();
			// The control's map is created before any filtering, so a control whose findings are
			// all skipped still appears, with an empty map.
			statesAndReasons.put(control, new HashMap<String, ConfigurationCoverageDetails>());

			for (IConfigurationFinding finding : configurationFindings) {
				// Not-applicable findings of exclusive controls are left out
				if (finding.getState() == ConfigurationStates.NOT_APPLICABLE &&
					AggregationRules.isExclusiveControl(control)) {
					continue;
				}

				String reason = null;
				try {
					reason = m_templateUtility.buildAssetDetailsMessage(finding, locale);
				}
				catch (IOException e) {
					ms_logger.error("Problem building asset details message: " +
						finding.getConfigurationName() + ": " + e.getMessage());
					// On a template IOException the error is logged with the configuration name,
					// and the entry still gets a state with the reason Undetermined.
					reason = "Undetermined";
				}
				ConfigurationCoverageDetails stateAndReason = new ConfigurationCoverageDetails(finding.getState(), reason);
				// If two findings of one control share a configuration name, the one iterated
				// later replaces the earlier entry.
				statesAndReasons.get(control).put(finding.getConfigurationName(), stateAndReason);
			}
		}
	}

	/**
	 * Chooses configurations by threat vector when a vector name with text is given, otherwise by
	 * threat. It keeps only those also attached to the guidance, then collects the asset UUIDs
	 * recorded for each remaining configuration.
	 */
	private Collection<UUID> getAssetsByGuidance(String threatName, String threatVectorName, String guidanceName) {
		Collection<IConfiguration> configurations;
		// StringUtils.hasText is false for null, empty and whitespace-only strings. For example, a
		// vector name of "  " falls back to the threat-wide configurations.
		if (threatVectorName != null && StringUtils.hasText(threatVectorName)) {
			configurations = m_configurationService.getConfigurations(ThreatFacet.THREAT_VECTOR, threatVectorName);
		}
		else {
			configurations = m_configurationService.getConfigurations(ThreatFacet.THREAT, threatName);
		}
		// retainAll keeps configurations equal to one attached to the guidance, changing the
		// collection returned by the configuration service in place.
		configurations.retainAll(m_guidanceService.findAttachedSecurityConfigurations(guidanceName));
		// With no shared configurations, an empty list is returned and the guidance service is not
		// queried for assets.
		if (configurations.isEmpty()) {
			return Collections.emptyList();
		}

		// The set ensures that an asset covered by two matching configurations is listed once.
		Collection<UUID> uuids = new HashSet<UUID>();
		for (IConfiguration configuration: configurations)
		{
			uuids.addAll(m_guidanceService.getAssetsByFacet(ThreatFacet.CONFIGURATION, configuration.getName()));
		}
		return uuids;
	}

	/**
	 * Has no URL mapping. It is the UUID lookup for Java callers that already hold parsed ids and
	 * choose their own page.
	 */
	public List<? extends AssetDMO> byUuids (Collection<UUID> uuids, Locale locale, Pageable pageable)
			 throws AssetServiceException {

		Page<? extends AssetDMO> page = convertAssets(m_assetService.findAll(uuids, pageable), pageable, locale);
		return page.getContent();
	}


	private static Logger ms_logger = LoggerFactory.getLogger(AssetController.class);

	/**
	 * Built directly rather than injected. It renders the localized reason text for each
	 * configuration finding in setStates.
	 */
	private TemplateUtility m_templateUtility = new TemplateUtility();
  	@Autowired
  	private IAssetThreatService m_assetService;
  	@Autowired
  	private GuidanceService m_guidanceService;
	@Autowired
	private IReportService m_reportService;
	@Autowired
	private IAssetSummaryService m_assetSummaryService;
	@Autowired
  	private ConfigurationService m_configurationService;
}
