/*
 * Serves pages of asset summaries and per-threat-type counts. Summary pages come from the asset
 * fact service, either unfiltered or, for free text, narrowed by four OR-joined criteria on
 * hostname, OS product, owner user name and primary IP. Each fact is wrapped in a read-only
 * adapter, and the page keeps the source's total count. The Windows ID lookups pass a prebuilt
 * search from SearchCriteriaService to the asset service. The count and risk methods read the
 * scope for a threat type, and the risk summary turns cumulative score counts from the asset score
 * repository into high, medium and low bands.
 */
package com.belbeno.threat.service.impl;

import com.google.common.base.Strings;
import com.belbeno.asset.fact.IAssetFact;
import com.belbeno.asset.model.AssetAttributeMeta;
import com.belbeno.asset.model.AssetElementAttributeMeta;
import com.belbeno.asset.model.AssetElementTypeName;
import com.belbeno.asset.search.AssetAttributeSearchCriteria;
import com.belbeno.asset.search.AssetElementSearchCriteria;
import com.belbeno.asset.search.BooleanExpressionType;
import com.belbeno.asset.search.LogicOperation;
import com.belbeno.asset.service.AssetSearchRequest;
import com.belbeno.asset.service.IAssetFactService;
import com.belbeno.asset.service.IAssetService;
import com.belbeno.controls.dto.AssetRiskSummary;
import com.belbeno.entity.model.AttributeValueType;
import com.belbeno.threat.model.IAssetSummary;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.model.Risk;
import com.belbeno.threat.repository.AssetScoreRepository;
import com.belbeno.threat.service.IAssetSummaryService;
import com.belbeno.threat.service.IScope;
import com.belbeno.threat.service.IScopeService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AssetSummaryService implements IAssetSummaryService {
	@Override
	public Page<IAssetSummary> findAssetSummaries(Pageable page, Collection<UUID> filterList) {
		Page<IAssetFact> facts = m_assetFactService.findAssetFacts(page, filterList);

		return toSummaryPage(facts, page);
	}
	
	@Override
	public Page<IAssetSummary> findByFreeText(String text, Pageable pageable, Collection<UUID> filterList) {
		return byFreeText(text, pageable, filterList);
	}

	/**
	 * The three Windows lookups differ only in which prebuilt search request they take from
	 * SearchCriteriaService.
	 */
	public Collection<UUID> findAllWindowsAssetIDs()
	{
		AssetSearchRequest searchRequest = m_searchCriteriaService.getBaseWindowsAssetSearch();
		return m_assetService.findAssetUuids(searchRequest);
	}

	public Collection<UUID> findAllWindowsDesktopAssetIDs()
	{
		AssetSearchRequest searchRequest = m_searchCriteriaService.getBaseWindowsDesktopAssetSearch();
		return m_assetService.findAssetUuids(searchRequest);
	}

	public Collection<UUID> findAllWindowsServerAssetIDs()
	{
		AssetSearchRequest searchRequest = m_searchCriteriaService.getBaseWindowsServerAssetSearch();
		return m_assetService.findAssetUuids(searchRequest);
	}

	/**
	 * Null or empty text skips all criteria and returns the same unfiltered page as
	 * findAssetSummaries. Otherwise a fact matches when any one of the four criteria does, since
	 * each is joined with OR. The filter list is passed through in both cases.
	 */
	private Page<IAssetSummary> byFreeText(String text, Pageable page, Collection<UUID> filterList) {
		Objects.requireNonNull(page, "The pageable object cannot be null");
		
		AssetSearchRequest searchRequest = new AssetSearchRequest();
		if (!Strings.isNullOrEmpty(text)) {
			searchRequest.addAssetElementSearchCriteria(getHostnameFreeTextSearchCriteria(text));
			searchRequest.addAssetElementSearchCriteria(getOSFreeTextSearchCriteria(text));
			searchRequest.addAssetElementSearchCriteria(getUserFreeTextSearchCriteria(text));
			// The IP criterion goes to the attribute list, typed as INET_ADDR and with no
			// CONTAINS_IGNORE_CASE expression, unlike the three element criteria above.
			searchRequest.addAssetAttributeSearchCriteria(getIPFreeTextSearchCriteria(text));

			Page<IAssetFact> assetFactsPage = m_assetFactService.findAssetFacts(page, filterList, searchRequest);

			return toSummaryPage(assetFactsPage, page);
		}

		Page<IAssetFact> assetFactsPage = m_assetFactService.findAssetFacts(page, filterList);
		
		return toSummaryPage(assetFactsPage, page);
	}

	@Transactional("threatTransactionManagerFactory")
	public long getAssetCountByThreatType(IThreat.Type threatType)
	{
		// The count is the size of the scope's asset ID collection, read inside a transaction on
		// the threat transaction manager.
		return m_scopeService.getScope(threatType).getAssetIDs().size();
	}

	/**
	 * Get the AssetRiskSummary for a given threatType.
	 */
	@Transactional("threatTransactionManagerFactory")
	public AssetRiskSummary getAssetRiskSummary(IThreat.Type threatType)
	{
		long highScoreCount = 0L;
		long mediumScoreCount = 0L;
		long lowScoreCount = 0L;
		long totalCount = 0;

		IScope scope = m_scopeService.getScope(threatType);
		// An empty scope yields all four counts as zero without querying the repository.
		if(scope.isEmpty())
		{
			return new AssetRiskSummary(lowScoreCount, mediumScoreCount, highScoreCount, totalCount);
		}

		// Each of the first three queries counts the scope's scores strictly below a risk's
		// threshold score, and the LOW query counts at or below it, so each count includes every
		// lower band.
		long assetUnknownScores = m_assetScoreRepository.findCountByScopeIDAndRiskScoreLessThan(scope.getScopeID(), Risk.getScoreForRisk(Risk.UNKNOWN));
		long assetHighScores = m_assetScoreRepository.findCountByScopeIDAndRiskScoreLessThan(scope.getScopeID(), Risk.getScoreForRisk(Risk.HIGH));
		long assetMediumScores = m_assetScoreRepository.findCountByScopeIDAndRiskScoreLessThan(scope.getScopeID(), Risk.getScoreForRisk(Risk.MEDIUM));
		long assetLowScores = m_assetScoreRepository.findCountByScopeIDAndRiskScoreLessThanOrEqualTo(scope.getScopeID(), Risk.getScoreForRisk(Risk.LOW));

		// Subtracting the lower cumulative counts leaves each band on its own, given thresholds
		// that rise UNKNOWN, HIGH, MEDIUM, LOW. With counts 2, 5, 9 and 15, high is 5-2=3, medium
		// is 9-2-3=4, low is 15-2-4-3=6, and the total is 13, leaving out the 2 below the UNKNOWN
		// threshold.
		highScoreCount = assetHighScores - assetUnknownScores;
		mediumScoreCount = assetMediumScores - assetUnknownScores - highScoreCount;
		lowScoreCount = assetLowScores - assetUnknownScores - mediumScoreCount - highScoreCount;
		totalCount = lowScoreCount + mediumScoreCount + highScoreCount;

		return new AssetRiskSummary(lowScoreCount, mediumScoreCount, highScoreCount, totalCount);
	}

	private AssetElementSearchCriteria getOSFreeTextSearchCriteria(String text) {
		return new AssetElementSearchCriteria(AssetElementTypeName.OS.getName(), AssetElementAttributeMeta.PRODUCT.getName(), AttributeValueType.STRING, LogicOperation.OR, BooleanExpressionType.CONTAINS_IGNORE_CASE, text);
	}
	
	private AssetElementSearchCriteria getHostnameFreeTextSearchCriteria(String text) {
		return new AssetElementSearchCriteria(AssetElementTypeName.NAME.getName(), AssetElementAttributeMeta.NAME.getName(), AttributeValueType.STRING, LogicOperation.OR, BooleanExpressionType.CONTAINS_IGNORE_CASE, text);
	}
	
	private AssetAttributeSearchCriteria getIPFreeTextSearchCriteria(String text) {
		return new AssetAttributeSearchCriteria(AssetAttributeMeta.PRIMARY_IP_ADDRESS.getName(), AttributeValueType.INET_ADDR, LogicOperation.OR, text);
	}

	private AssetElementSearchCriteria getUserFreeTextSearchCriteria(String text) {
		return new AssetElementSearchCriteria(AssetElementTypeName.OWNER.getName(), AssetElementAttributeMeta.USER_NAME.getName(), AttributeValueType.STRING, LogicOperation.OR, BooleanExpressionType.CONTAINS_IGNORE_CASE, text);
	}

	/**
	 * Keeps the source page's getTotalElements and the caller's pageable, so page numbers and
	 * counts match the fact query while the content becomes summaries.
	 */
	private Page<IAssetSummary> toSummaryPage(Page<IAssetFact> page, Pageable pageable) {
		List<IAssetFact> facts = page.getContent();
		List<IAssetSummary> summaries = new ArrayList<>();

		for (IAssetFact fact : facts) {
			summaries.add(new AssetSummaryAdapter(fact));
		}
		
		return new PageImpl<IAssetSummary>(summaries, pageable, page.getTotalElements());
	}

	/**
	 * Wraps one fact and forwards every getter to it unchanged. The constructor rejects a null
	 * fact, so no getter runs against a missing one.
	 */
	private static class AssetSummaryAdapter implements IAssetSummary {

		public AssetSummaryAdapter(IAssetFact fact) {
			m_fact = Objects.requireNonNull(fact, "AssetFact cannot be null.");
		}

		@Override
		public String getOs() {
			return m_fact.getOs();
		}

		@Override
		public String getName() {
			return m_fact.getName();
		}

		@Override
		public String getIpAddress() {
			return m_fact.getIpAddress();
		}

		@Override
		public String getHostname() {
			return m_fact.getHostname();
		}

		@Override
		public UUID getUuid() {
			return m_fact.getUuid();
		}


		@Override
		public String getOwner() {
			return m_fact.getOwner();
		}

		@Override
		public Double getOsCertainty() {
			return m_fact.getOsCertainty();
		}

		@Override
		public Date getTimeStamp() {
			return m_fact.getTimeStamp();
		}

		private IAssetFact m_fact;
	}

	@Autowired
	private IAssetService m_assetService;

	@Autowired
	private IAssetFactService m_assetFactService;

	@Autowired
	private SearchCriteriaService m_searchCriteriaService;

	@Autowired
	private AssetScoreRepository m_assetScoreRepository;

	@Autowired
	private IScopeService m_scopeService;
}
