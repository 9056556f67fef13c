// Stand-in for the host's assessment engine (not available here): instead of evaluating each
// Windows configuration on the asset, it takes the configuration's state from the asset data, then
// stores, closes and scores the assessment through the app's own services.
package com.belbeno.asset.assessor;

import com.belbeno.asset.service.ConfigurationStateData;
import com.belbeno.asset.service.JsonAssetStore;
import com.belbeno.threat.service.AssessmentClosedException;
import com.belbeno.threat.service.AssessmentContext;
import com.belbeno.threat.service.AssessmentService;
import com.belbeno.threat.service.IAssetScoringService;
import com.belbeno.threat.service.IAssetSummaryService;
import com.belbeno.threat.service.UpdatableAssessmentContext;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SecurityControlAssessor implements ISecurityControlAssessor
{
	@Override
	public void assessAssets()
	{
		assessAssets(null);
	}

	@Override
	public void assessAssets(final String origin)
	{
		m_executor.submit(origin, () -> assess(origin));
	}

	private void assess(String origin)
	{
		Set<UUID> assets = new HashSet<UUID>(m_assetSummaryService.findAllWindowsAssetIDs());
		if (origin != null)
		{
			assets.retainAll(m_assetStore.findAssetUuids(origin));
		}
		AssessmentContext previous = m_assessmentService.findMostRecentContext();

		UpdatableAssessmentContext context = m_assessmentService.createNew();
		try
		{
			for (UUID asset : assets)
			{
				for (Map.Entry<String, ConfigurationStateData> entry : m_assetStore.getConfigurationStates(asset).entrySet())
				{
					context.save(asset, entry.getKey(), entry.getValue().getState(), entry.getValue().getReason());
				}
			}
		}
		catch (AssessmentClosedException e)
		{
			throw new IllegalStateException(e);
		}
		context.saveFindingsToDatabase();
		if (previous != null)
		{
			Set<UUID> notAssessed = new HashSet<UUID>(previous.findAllAssets());
			notAssessed.removeAll(assets);
			context.copyFindings(notAssessed);
		}
		context.close();
		m_assetScoringService.score(assets, context);
	}

	@Autowired
	private AssessmentExecutor m_executor;

	@Autowired
	private AssessmentService m_assessmentService;

	@Autowired
	private IAssetSummaryService m_assetSummaryService;

	@Autowired
	private IAssetScoringService m_assetScoringService;

	@Autowired
	private JsonAssetStore m_assetStore;
}
