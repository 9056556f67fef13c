/*
 * Ranks guidance entries by how much their linked configurations could raise a coverage score, and
 * turns them into localized, display-ready guidance objects. retrieveGuidance resolves a facet to
 * calculator results for the most recent assessment context. It scores each of the facet's
 * configurations by its delta, sorts them in descending order and sums the deltas per guidance
 * name into improvement grades. getGuidances picks a facet from the most specific non-empty
 * argument and loads each guidance's JSON from a resource bundle with a cumulative target grade;
 * getStepsToNext counts how many of those guidances lie before the integer grade rises.
 * getAssetsByFacet collects asset UUIDs from findings in selected states for a facet's
 * configurations.
 */
package com.belbeno.threat.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belbeno.controls.dto.Guidance;
import com.belbeno.controls.dto.JSONResourceBundleControl;
import com.belbeno.controls.dto.Section;
import com.belbeno.coveragecalc.spi.results.IGroupScore;
import com.belbeno.coveragecalc.spi.results.IMemberScore;
import com.belbeno.coveragecalc.spi.results.IResults;
import com.belbeno.threat.model.ConfigurationStates;
import com.belbeno.threat.model.IConfiguration;
import com.belbeno.threat.model.IGuidance;
import com.belbeno.threat.model.ISecurityControl;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.model.IThreatVector;
import com.belbeno.threat.repository.ConfigurationFindingRepository;
import com.belbeno.threat.repository.GuidanceRepository;
import com.belbeno.threat.service.AssessmentContext;
import com.belbeno.threat.service.AssessmentService;
import com.belbeno.threat.service.CalculatorService;
import com.belbeno.threat.service.ConfigurationService;
import com.belbeno.threat.service.GuidanceService;
import com.belbeno.threat.service.IGuidanceResults;
import com.belbeno.threat.service.IScope;
import com.belbeno.threat.service.IScopeService;
import com.belbeno.threat.service.SecurityControlService;
import com.belbeno.threat.service.ThreatFacet;
import com.belbeno.threat.service.ThreatVectorService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.UUID;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * Every public method runs in a read-only transaction on the named transaction manager, and the
 * only fields are injected collaborators and the logger, so calls share no mutable state.
 */
@Service
@Transactional(value="threatTransactionManagerFactory" , readOnly = true)
public class GuidanceServiceImpl implements GuidanceService
{
	@Override
	public IGuidance findGuidanceByName(String name)
	{
		// Whatever the repository returns for an unknown name is passed straight back, unlike
		// findAttachedSecurityConfigurations, which maps a missing guidance to an empty list.
		return m_guidanceRepository.findByName(name);
	}
	
	@Override
	public Collection<IConfiguration> findAttachedSecurityConfigurations(String guidanceName) 
	{
		// A null name fails fast with a NullPointerException before any query; an unknown name
		// gives an empty list rather than null.
		Objects.requireNonNull(guidanceName, "The guidance name cannot be null");
		IGuidance guidance = m_guidanceRepository.findByName(guidanceName);
		if (null==guidance)
		{
			ms_logger.debug("Unable to find guidance with name: {}", guidanceName);
			return Collections.emptyList();
		}
		return guidance.getConfigurations();
	}
	
	@Override
	public IGuidanceResults retrieveGuidance(ThreatFacet facet, String name, boolean filterGuidances)
	{
		// Only ASSET and CONFIGURATION_OVERALL are rejected up front; THREAT_VECTOR uses vector
		// results and the remaining facets use overall results for a threat type.
		if (facet == ThreatFacet.ASSET)
		{
			throw new IllegalArgumentException("ASSET facet not supported");			
		}
		if (facet == ThreatFacet.CONFIGURATION_OVERALL)
		{
			throw new IllegalArgumentException("CONFIGURATION_OVERALL facet not supported");			
		}
		
		// Get relevant results from calculator				
		GuidanceResults.GuidanceResultsBuilder builder = new GuidanceResults.GuidanceResultsBuilder(facet, name);
		// Scores always come from the most recent assessment context, which is handed to the
		// calculator as returned.
		AssessmentContext context = m_assessmentService.findMostRecentContext();
		IResults calculatorResults;
		if (facet == ThreatFacet.THREAT_VECTOR)
		{
			IThreatVector threatVector = m_threatVectorService.findByName(name);
			if (threatVector == null)
			{
				ms_logger.error("Could not find threat vector in database with name: " + name);
			}			
			calculatorResults = m_calculatorService.calculateResultsByThreatVector(context, threatVector);
		}
		else
		{		
			// THREAT parses the name as a type, while SECURITY_CONTROL and CONFIGURATION look up
			// the entity by name and take its threat's type; any other facet leaves the type null.
			IThreat.Type threatType = null;
			switch (facet)
			{
			case THREAT:
			{
				threatType = IThreat.Type.getThreatType(name); 
				break;
			}
			case SECURITY_CONTROL:
			{									
				ISecurityControl secControl = m_securityControlService.findByName(name);
				IThreat threat = secControl.getThreat();
				threatType = threat.getType(); 
				break;
			}
			case CONFIGURATION:
			{
				IConfiguration config = m_configurationService.findByName(name);
				IThreat threat = config.getThreat();
				threatType = threat.getType();				
				break;				
			}
			default:
			{
				break;
			}
			}
			
			calculatorResults = m_calculatorService.calculateOverallResults(context, threatType);
		}
				
		// Find the rank (just use the delta) and sum the total rank for the associated guidance
		Collection<IConfiguration> configurations = m_configurationService.getConfigurations(facet, name);
		List<ConfigurationScore> entries = new ArrayList<ConfigurationScore>();
		for (IConfiguration configuration: configurations)
		{
			String configurationName = configuration.getName();			
			IMemberScore score = calculatorResults.getMemberScore(configurationName);
			if (score != null)
			{				
				// Only add if all assets not covered or we are NOT preferring priority based on status (and will just show all guidances in that case)
				if (score.getCoveredAssetCount() < score.getTotalAssets() || !filterGuidances)
				{				
					entries.add(new ConfigurationScore(configuration, score.getDelta()));
				}
			}
			else
			{
				// Otherwise just peg low priority				
				if (!filterGuidances)
				{
					entries.add(new ConfigurationScore(configuration, 0.0));
				}
			}
		}
		
		// Sort descending by score
		Collections.sort(entries, new Comparator<ConfigurationScore>()
		{
			@Override
			public int compare(ConfigurationScore cs1, ConfigurationScore cs2)
			{
				// The arguments are swapped so higher deltas sort first; Collections.sort is
				// stable, so equal scores keep the order the configuration service returned.
				return Double.compare(cs2.getScore(), cs1.getScore());
			}
		});
		
		// A guidance linked to several configurations is added to the builder once, at the
		// position of its highest-scoring configuration, while its grade keeps summing: for deltas
		// 2.0 and 0.5, it is added when 2.0 is processed and ends with a grade of 2.5.
		Set<String> addedGuidance = new HashSet<String>();
		for (ConfigurationScore entry: entries)
		{					
			IConfiguration configuration = entry.getConfiguration();
			if (configuration == null)
			{
				continue;
			}
			
			Collection<IGuidance>found = configuration.getGuidance();
			if (found == null)
			{
				continue;
			}
			
			for (IGuidance guidance: found)
			{								
				// Accumulate value for guidance
				Double improvementGrade = accumulateGuidanceImprovementGrade(guidance.getName(), entry.getScore(), builder);	
				
				// Store priority indices
				builder.putImprovementGrade(guidance.getName(), improvementGrade);	
				
				// Add to results collection, once per guidance
				if (addedGuidance.add(guidance.getName()))
				{
					builder.guidance(guidance);
				}
			}															
		}		
				
		// The calculator results travel with the guidance so callers can read the overall, member
		// and group scores from the same calculation.
		builder.calculatorResults(calculatorResults);
		
		return builder.build();		
	}
	
	/**
	 * This resolves the threat type the same way retrieveGuidance does, and also handles
	 * THREAT_VECTOR by taking the type of the first threat the vector's threat collection yields;
	 * the default branch logs and returns null.
	 */
	private IThreat.Type getThreatTypeByFacet(final ThreatFacet facet, final String name)
	{
		if (facet == ThreatFacet.ASSET)
		{
			throw new IllegalArgumentException("ASSET facet not supported");			
		}
		if (facet == ThreatFacet.CONFIGURATION_OVERALL)
		{
			throw new IllegalArgumentException("CONFIGURATION_OVERALL facet not supported");			
		}
					
		IThreat.Type threatType;
		switch (facet)
		{
		case THREAT:
		{
			threatType = IThreat.Type.getThreatType(name); 
			break;
		}
		case SECURITY_CONTROL:
		{									
			ISecurityControl secControl = m_securityControlService.findByName(name);
			IThreat threat = secControl.getThreat();
			threatType = threat.getType(); 
			break;
		}
		case CONFIGURATION:
		{
			IConfiguration config = m_configurationService.findByName(name);
			IThreat threat = config.getThreat();
			threatType = threat.getType();
			break;				
		}
		case THREAT_VECTOR:
		{
			IThreatVector facetedThreatVector = m_threatVectorService.findByName(name);
			IThreat facetedThreat = facetedThreatVector.getThreats().iterator().next();
			threatType = facetedThreat.getType();				
			break;
		}
		default:
		{
			threatType = null;
			ms_logger.error("Could not find threat type for facet: " + facet + " with name: " + name);
		}
		}
		
		return threatType;
	}
	
	@Override
	public Collection<UUID> getAssetsByFacet(final ThreatFacet facet, final String facetName)
	{
		// An empty scope for the facet's threat type returns an empty set before any assessment or
		// finding lookup.
		final IScope scope = m_scopeService.getScope(getThreatTypeByFacet(facet, facetName));
		if (scope.isEmpty()) 
		{
			return Collections.emptySet();
		}

		final Collection<UUID> assets = new ArrayList<UUID>();
		final AssessmentContext context = m_assessmentService.findMostRecentContext();
		if (context == null)
		{
			return Collections.emptySet();
		}
		
		final Collection<IConfiguration> configurations = m_configurationService.getConfigurations(facet, facetName);
		for (final IConfiguration configuration: configurations)
		{
			final String configurationName = configuration.getName();	
			
			// For each configuration, this gathers the UUIDs of findings in the assessment's
			// group, in any current scope ID, whose state is one of the four listed; the result is
			// a list, so a UUID returned for several configurations appears more than once.
			assets.addAll(m_configurationFindingRepository.findByConfigurationNameAndGroupIDAndScopeIDsInAndStateIn(configurationName, context.getAssessment().getGroupID(), m_scopeService.getAllScopeIDs(), Arrays.asList(
					ConfigurationStates.ERROR,
					ConfigurationStates.FALSE,
					ConfigurationStates.NOT_EVALUATED,
					ConfigurationStates.UNKNOWN)));
		}
					
		return assets;		
	}
	
	@Override
	public Collection<Guidance> getGuidances(final IThreat.Type threatType, final String threatVectorName, final String securityControlCoverageName, final String securityControlName, final String guidanceName, final Locale locale)
	{
		List<IGuidance> guidances;
		
		// The grades stay empty unless results are found, and a guidance without a grade is passed
		// to getGuidance as -1.
		Map<String, Double> impGrades = new HashMap<String, Double>();
		Double facetScore = null;
		
		try
		{
			// The score chosen below checks the threat vector name first, while getGuidanceResults
			// checks it third; given both a vector and a configuration name, the list comes from
			// the configuration while the score is the overall score of those same results.
			IGuidanceResults guidanceResults = getGuidanceResults(threatType, threatVectorName, securityControlCoverageName, securityControlName, guidanceName);
			if (guidanceResults != null)
			{
				// get score for requested configs / sec controls if available
				if (StringUtils.hasText(threatVectorName))
				{
					// obtain threat score
					facetScore = guidanceResults.getCalculatorResults().getScore();
				}
				else if (StringUtils.hasText(securityControlCoverageName))
				{
					// obtain configuration score, falling back to the overall score
					IMemberScore memberScore = guidanceResults.getCalculatorResults().getMemberScore(securityControlCoverageName);
					// A configuration the calculator did not score falls back to the overall score
					// of the same results.
					facetScore = memberScore != null ? memberScore.getScore() : guidanceResults.getCalculatorResults().getScore();
				}
				else if (StringUtils.hasText(securityControlName))
				{
					// obtain security control score, falling back to the overall score
					IGroupScore groupScore = guidanceResults.getCalculatorResults().getGroupScore(securityControlName);
					facetScore = groupScore != null ? groupScore.getScore() : guidanceResults.getCalculatorResults().getScore();
				}
				else if (StringUtils.hasText(threatType.getName()))
				{
					// obtain threat score
					facetScore = guidanceResults.getCalculatorResults().getScore();
				}
				else
				{
					// obtain threat score
					facetScore = guidanceResults.getCalculatorResults().getScore();
				}
			}
			else
			{
				// Results are null only when no facet name has text, which yields an empty list
				// and a score of 0.
				facetScore = 0.0D;
			}
			
			if (guidanceResults != null)
			{				
				guidances = guidanceResults.getGuidance();
				impGrades = guidanceResults.getImprovementGrades(); 
			}
			else
			{
				guidances = Collections.emptyList();
			}							
		}
		catch (Exception ex)
		{
			guidances = new ArrayList<IGuidance>();	
			ms_logger.warn("Problem retrieving guidance", ex);
		}
		
		Collection<Guidance> results = new ArrayList<Guidance>(guidances.size());
		
		Guidance localizedGuidance = null;
		// This is the running sum of the non-negative grades of earlier guidances in ranked order,
		// so each target grade is the score after completing that guidance and all before it: with
		// a facet score of 4.0 and grades of 1.5 then 0.5, the targets are 5.5 and 6.0.
		Double targetSum = 0.0D;		
		for (IGuidance guidance : guidances)
		{		
			localizedGuidance = null;
			try
			{
				Double impGrade = impGrades.get(guidance.getName());					
				// The bundle base name and its key are both "guidance." plus the guidance name.
				localizedGuidance = getGuidance("guidance." + guidance.getName(), 
						locale, 
						(impGrade != null) ? impGrade.doubleValue() : -1.0D,
						facetScore != null ? facetScore.doubleValue() : 0.0D,
						targetSum);						
				
				// Only grades that were found and are non-negative raise the running sum, matching
				// how getGuidance treats negative grades as no improvement.
				if ((impGrade != null) && (impGrade >= 0.0D))
				{
					targetSum += impGrade;
				}
			} 
			catch (IOException e)
			{
				ms_logger.error("Threat or Threat Vector JSON parsing/mapping errors: " + guidance.getName(), e);
			} 
			catch (MissingResourceException e)
			{
				ms_logger.error("Missing Threat or Threat Vector JSON: " + guidance.getName(), e);
			}

			// With no guidanceName, every loaded guidance is returned; otherwise, only the one
			// with that exact name, whose target grade still includes every guidance ranked before
			// it.
			if (localizedGuidance != null && !StringUtils.hasText(guidanceName))
			{
				results.add(localizedGuidance);
			}
			else
			{			
				if (localizedGuidance != null && guidanceName.equals(guidance.getName()))
				{
					results.add(localizedGuidance);
				}
			}
		}

		return results; 
	}
		
	/**
	 * This walks the ranked guidances until the first one whose target grade has a larger integer
	 * part than the current score. For a score of 4.3 with targets 4.8 and 5.5, it returns
	 * stepsToNext 2 and nextGrade 5. At the maximum score it returns 0 steps and floor(score); if
	 * no target crosses, it returns the guidance count and floor(score).
	 */
	public Map<String, Integer> getStepsToNext(IThreat.Type threatType, String threatVectorName, String securityControlCoverageName, String securityControlName, Locale locale) 
	{
		Map<String,Integer> ret = new HashMap<String,Integer>();
		AssessmentContext context = m_assessmentService.findMostRecentContext();
		if (context == null)
		{
			ret.put("stepsToNext", 0);
			ret.put("nextGrade", 10);
			return ret;
		}		
		
		IResults calcResults = null;
		// These results are computed from the vector or threat type only, independently of the
		// configuration or control that getGuidances may prefer.
		IThreatVector threatVector = StringUtils.hasText(threatVectorName) ? m_threatVectorService.findByName(threatVectorName) : null;		
		calcResults = threatVector != null
				? m_calculatorService.calculateResultsByThreatVector(context, threatVector)
						: m_calculatorService.calculateOverallResults(context, threatType);
						
		Collection<Guidance> guidances	= getGuidances(threatType, threatVectorName, securityControlCoverageName, securityControlName, null, locale);
		
		Integer count = 0;		
		//This is to cover the edge case where we have a full score but have not yet completed the last of our current guidance.
		double currentGrade = calcResults.getScore();
		Guidance lastNeeded = null;	
		if ( currentGrade < calcResults.getMax() )
		{
			for ( Guidance guidance : guidances )
			{
				count++;
				if ( Math.floor( guidance.getTargetGrade() ) > Math.floor( currentGrade ) )
				{				
					lastNeeded = guidance;
					break;
				}
			}
		}
		
		// lastNeeded will remain null in the case they are already on the last guidance.
		ret.put("stepsToNext", count);		
		ret.put("nextGrade", lastNeeded != null ? (int)Math.floor(lastNeeded.getTargetGrade()) : (int)Math.floor(currentGrade));
		return ret;
	}
	
	/**
	 * The bundle's JSON string is mapped with Jackson, and null text fields and lists become empty
	 * so callers need no null checks. The grades are derived from the arguments: delta 1.5,
	 * overall 4.0 and targetSum 2.0 give an improvement grade of 5.5 and a target of 7.5, while a
	 * delta of -1 gives an improvement grade of 4.0.
	 */
	private Guidance getGuidance(final String name, final Locale locale, final double improvementScore, final double overallScore, final double targetSum) throws IOException
	{				
		ObjectMapper mapper = new ObjectMapper();					
		ResourceBundle rb = ResourceBundle.getBundle(name, locale, new JSONResourceBundleControl());			
		Guidance guidance = mapper.readValue(rb.getString(name), Guidance.class);
		if (guidance.getName() == null)
		{
			guidance.setName("");
		}
		if (guidance.getDomain() == null)
		{
			guidance.setDomain("");
		}
		if (guidance.getTitle() == null)
		{
			guidance.setTitle("");
		}
		if (guidance.getDsdRef() == null)
		{
			guidance.setDsdRef("");
		}
		if (guidance.getNistRef() == null)
		{
			guidance.setNistRef("");
		}
		if (guidance.getSansRef() == null)
		{
			guidance.setSansRef("");
		}
		if (guidance.getSections() == null)
		{
			guidance.setSections(Collections.<Section>emptyList());
		}
		if (guidance.getReferences() == null)
		{
			guidance.setReferences(Collections.emptyList());
		}
		// color the links on the html content
		for(Section section : guidance.getSections())
		{
			// Each section is reparsed and reserialised, so the stored HTML gains the html, head
			// and body wrapper that Jsoup.parse adds.
			Document doc = Jsoup.parse(section.getHtmlContent());
			doc.select( "a[href]" ).attr( "style", "color:0d98d0;" );
			doc.select( "h4 a" ).attr( "style", "height:16;");
			// A line break is inserted before every h4 heading in the section.
			doc.select("h4").before("<br>");
			section.setHtmlContent(doc.html());				

		}	
		guidance.setImprovementDelta( improvementScore );
		guidance.setImprovementGrade( improvementScore >= 0.0D ? improvementScore + overallScore : overallScore );
		double targetGrade = guidance.getImprovementGrade() + targetSum; 
		guidance.setTargetGrade(targetGrade);
		
		return guidance;

	}	

	/**
	 * The precedence is configuration, security control, threat vector, then threat type. The
	 * configuration facet is never filtered; the others are filtered only when no guidanceName is
	 * given, so asking for one guidance by name also considers fully covered configurations. With
	 * no text in any argument, this returns null.
	 */
	private IGuidanceResults getGuidanceResults(final IThreat.Type threatType, final String threatVectorName, final String securityControlCoverageName, final String securityControlName, final String guidanceName)
	{
		final boolean filterWithPriority = !StringUtils.hasText(guidanceName);
		IGuidanceResults results = null;
		if (StringUtils.hasText(securityControlCoverageName))
		{
			results = this.retrieveGuidance(ThreatFacet.CONFIGURATION, securityControlCoverageName, false);
		}
		else if (StringUtils.hasText(securityControlName))
		{
			results = this.retrieveGuidance(ThreatFacet.SECURITY_CONTROL, securityControlName, filterWithPriority);
		}
		else if (StringUtils.hasText(threatVectorName))
		{
			results = this.retrieveGuidance(ThreatFacet.THREAT_VECTOR, threatVectorName, filterWithPriority);
		}
		else if (StringUtils.hasText(threatType.getName()))
		{
			results = this.retrieveGuidance(ThreatFacet.THREAT, threatType.getName(), filterWithPriority);
		}
		
		return results;		
	}	
	
	/**
	 * The builder holds one running total per guidance name; this removes the current total, if
	 * any, and returns it plus the delta, or the delta alone the first time.
	 */
	private Double accumulateGuidanceImprovementGrade(final String guidanceName, final Double deltaScore, final GuidanceResults.GuidanceResultsBuilder builder)
	{		
		Double myScore = builder.removeImprovementGrade(guidanceName);
		if (myScore != null)
		{
			myScore += deltaScore;
		}
		else
		{
			myScore = deltaScore;
		}
		return myScore;
	}	
		
	@Autowired
	private SecurityControlService m_securityControlService;
	
	@Autowired
	private CalculatorService m_calculatorService;
	
	@Autowired 
	private GuidanceRepository m_guidanceRepository;
			
	@Autowired
	private ConfigurationFindingRepository m_configurationFindingRepository;
	
	@Autowired
	private ConfigurationService m_configurationService;
	
	@Autowired
	private AssessmentService m_assessmentService;
	
	@Autowired 
	private ThreatVectorService m_threatVectorService;
	
	/**
	 * This service supplies both the per-threat scope checked by getAssetsByFacet and the full
	 * list of scope IDs used in finding queries.
	 */
	@Autowired
	private IScopeService m_scopeService;
	
	/**
	 * This immutable pair holds a configuration and the delta used as its sort key and as its
	 * contribution to guidance grades.
	 */
	private static final class ConfigurationScore
	{
		private ConfigurationScore(final IConfiguration configuration, final Double score)
		{
			m_configuration = configuration;
			m_score = score;
		}
		
		private IConfiguration getConfiguration()
		{
			return m_configuration;
		}
		
		private Double getScore()
		{
			return m_score;
		}
		
		private final IConfiguration m_configuration;
		private final Double m_score;
	}
	
	private static final Logger ms_logger = LoggerFactory.getLogger(GuidanceServiceImpl.class);

}
