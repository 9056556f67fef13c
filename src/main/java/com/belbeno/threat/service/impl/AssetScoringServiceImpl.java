/*
 * Scores assets in the background against a coverage model chosen per asset. At startup, init
 * walks every threat's vectors, controls and configurations to map each configuration name to its
 * threat type, then starts a daemon thread running the ScoringExecutor. The public score methods
 * and scoreAll only enqueue a ScoringJob holding a copy of the asset IDs and an AssessmentContext.
 * The thread takes jobs in queue order and runs one at a time. A job reads each asset's findings,
 * uses the shared name map to pick the server or desktop model, grades the findings and saves the
 * job's grades through the context.
 */
package com.belbeno.threat.service.impl;

import com.belbeno.coveragecalc.spi.ResultsFactory;
import com.belbeno.coveragecalc.spi.model.IModel;
import com.belbeno.coveragecalc.spi.results.IResults;
import com.belbeno.threat.model.IConfiguration;
import com.belbeno.threat.model.IConfigurationFinding;
import com.belbeno.threat.model.ISecurityControl;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.model.IThreatVector;
import com.belbeno.threat.model.Risk;
import com.belbeno.threat.service.AssessmentContext;
import com.belbeno.threat.service.AssessmentService;
import com.belbeno.threat.service.IAssetScoringService;
import com.belbeno.threat.service.ICoverageSummaryService;
import com.belbeno.threat.service.IModelFactory;
import com.belbeno.threat.service.ThreatService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AssetScoringServiceImpl implements IAssetScoringService
{
	/**
	 * The map must be fully filled before the thread starts, since jobs read this plain HashMap
	 * from the scoring thread. When a configuration name repeats with a different type, the error
	 * is logged and the threat visited last overwrites the earlier entry.
	 */
	@PostConstruct
	private void init()
	{

		for(IThreat threat : m_threatService.findAllThreats())
		{
			for(IThreatVector vec : threat.getThreatVectors())
			{
				for(ISecurityControl control : vec.getSecurityControls())
				{
					for(IConfiguration configuration : control.getConfigurations())
					{
						IThreat.Type existing = m_configsPerThreat.get(configuration.getName());
						if (existing != null && !existing.equals(threat.getType()))
						{
							ms_logger.error("The exact configuration name exists in multiple threats.  This is not expected", new IllegalArgumentException());
						}

						m_configsPerThreat.put(configuration.getName(), threat.getType());
					}
				}
			}
		}

		m_scoringThread.setDaemon(true);
		m_scoringThread.start();
	}

	public void score(Collection<UUID> assets, AssessmentContext ctx)
	{
		Objects.requireNonNull(assets, "Cannot score a null list of assets.");
		Objects.requireNonNull(ctx, "Cannot score without a specified source of data");

		m_scoringExecutor.score(assets, ctx);
	}

	/**
	 * Falls back to the most recent context; if there is none, the call returns quietly and
	 * nothing is queued.
	 */
	public void score(Collection<UUID> assets)
	{
		Objects.requireNonNull(assets, "Cannot score a null list of assets.");

		AssessmentContext ctx = m_assessmentService.findMostRecentContext();
		if(ctx == null)
		{
			return;
		}
		score(assets, ctx);
	}

	/**
	 * Queues asset scoring jobs and runs them one at a time on a background thread.
	 */
	private final class ScoringExecutor implements Runnable
	{
		/**
		 * Runs on the caller's thread, not the scoring thread. The IDs are copied into a new list
		 * so later changes to the caller's collection don't alter the queued job. The queue is
		 * created with no capacity bound.
		 */
		private void score(Collection<UUID> assetsToScore, AssessmentContext input)
		{
			ms_logger.debug("Adding asset scoring job with: {} assets and assessment {}", assetsToScore.size(), input.getAssessment().getID());
			try
			{
				ArrayList<UUID> immutableCopy = new ArrayList<>();
				immutableCopy.addAll(assetsToScore);
				jobList.put(new ScoringJob(immutableCopy, input));
			}
			catch (InterruptedException ie)
			{
				ms_logger.debug("Exception trying to rescore assets {}", assetsToScore);
			}
		}

		@Override
		public void run()
		{
			// Loops for the life of the process. take blocks until a job arrives, and an exception
			// from one job is logged so the next job still runs.
			while(true)
			{

				try
				{
					ScoringJob job = jobList.take();
					job.execute();
				}
				catch (Exception e)
				{
					ms_logger.debug("Exception scoring assets", e);
				}
			}
		}

		private LinkedBlockingQueue<ScoringJob> jobList = new LinkedBlockingQueue<>();
	}

	private final class ScoringJob
	{
		private ScoringJob(Collection<UUID> toScore, AssessmentContext input)
		{
			m_assetsToScore = toScore;
			m_assessmentContext = input;
		}

		/**
		 * Both models are fetched once per job. An asset whose findings match no known
		 * configuration name is skipped and gets no grade. SERVER picks the server model, and any
		 * other type falls back to desktop. Grades for the whole job are saved in one call, which
		 * gets an empty map if every asset was skipped.
		 */
		private void execute()
		{
			if(m_assetsToScore == null || m_assetsToScore.isEmpty())
			{
				return;
			}

			Map<UUID, Double> assetGrades = new HashMap<>();

			IModel desktopModel = m_modelFactory.getModelForThreat(IThreat.Type.DESKTOP);
			IModel serverModel = m_modelFactory.getModelForThreat(IThreat.Type.SERVER);

			for (UUID asset : m_assetsToScore)
			{
				IModel model;
				Collection<IConfigurationFinding> findings = m_assessmentContext.findByAsset(asset);
				IThreat.Type assetThreat = getThreatType(findings);

				if(assetThreat == null)
				{
					continue;
				}

				if(assetThreat.equals(IThreat.Type.SERVER))
				{
					model = serverModel;
				}
				else
				{
					model = desktopModel;
				}

				IResults assetGrade = ResultsFactory.getResults(model, m_coverageSummaryService.createConfigurationCoverageSummary(findings));
				// The risk level is computed only for the debug line below.
				Risk assetRisk = Risk.getRiskForScore(assetGrade.getScore());

				assetGrades.put(asset, assetGrade.getScore());

				ms_logger.debug("Asset: {}, Grade: {},  Risk: {}", asset, assetGrade.getScore(), assetRisk);
			}

			m_assessmentContext.saveAssetGrades(assetGrades);
		}

		private Collection<UUID> m_assetsToScore;
		private AssessmentContext m_assessmentContext;
	}

	/**
	 * Returns the type of the first finding whose configuration name is in the startup map,
	 * logging each unknown name met before it. Returns null for an empty collection or when no
	 * name matches.
	 */
	private IThreat.Type getThreatType(Collection<IConfigurationFinding> findings)
	{
		for(IConfigurationFinding finding : findings)
		{
			IThreat.Type rval = m_configsPerThreat.get(finding.getConfigurationName());
			if(rval != null)
			{
				return rval;
			}

			ms_logger.error("Finding had an INVALID configuration name: {}", finding.getConfigurationName());
		}

		return null;
	}

	@Override
	public void scoreAll()
	{
		AssessmentContext ctx = m_assessmentService.findMostRecentContext();

		if(ctx == null)
		{
			return;
		}

		Collection<UUID> allAssetIDs = ctx.findAllAssets();
		if(allAssetIDs == null || allAssetIDs.isEmpty())
		{
			return;
		}

		score(allAssetIDs, ctx);
	}

	private static final Logger ms_logger = LoggerFactory.getLogger(AssetScoringServiceImpl.class);

	private Map<String, IThreat.Type> m_configsPerThreat = new HashMap<>();

	private ScoringExecutor m_scoringExecutor = new ScoringExecutor();

	private Thread m_scoringThread = new Thread(m_scoringExecutor);

	@Autowired
	private AssessmentService m_assessmentService;

	@Autowired
	private ICoverageSummaryService m_coverageSummaryService;

	@Autowired
	private ThreatService m_threatService;

	@Autowired
	private IModelFactory m_modelFactory;
}
