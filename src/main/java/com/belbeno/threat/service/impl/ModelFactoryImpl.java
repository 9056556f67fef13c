/*
 * Builds coverage-calculator models from the security controls stored in the database. A threat's
 * model combines, in a HashSet, the enabled controls of all its threat vectors, while a vector's
 * model uses that vector's enabled controls. Each control becomes an UNRELATED coverage group
 * weighted by the control's weight, with its configurations as members weighted by their own
 * weights. An unknown threat or a null vector yields an empty model rather than an error.
 */
package com.belbeno.threat.service.impl;

import com.belbeno.coveragecalc.impl.DefaultCoverageGroup;
import com.belbeno.coveragecalc.impl.DefaultCoverageGroupMember;
import com.belbeno.coveragecalc.impl.DefaultModel;
import com.belbeno.coveragecalc.spi.model.ICoverageGroup;
import com.belbeno.coveragecalc.spi.model.IModel;
import com.belbeno.threat.model.IConfiguration;
import com.belbeno.threat.model.ISecurityControl;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.model.IThreatVector;
import com.belbeno.threat.model.Threat;
import com.belbeno.threat.repository.ThreatRepository;
import com.belbeno.threat.service.IModelFactory;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Simple implementation that will build models based on data from the database.
 */
@Service
public class ModelFactoryImpl implements IModelFactory
{
	@Override
	public IModel getModelForThreat(final IThreat.Type threatType)
	{
		Objects.requireNonNull(threatType, "Cannot build a model without a threat type parameter.");
						
		// The threat is looked up by the type's name; a null type has already been rejected with a
		// NullPointerException.
		Threat threat = m_threatRepository.findByName(threatType.getName());
		if (threat == null)
		{
			ms_logger.warn("Could not find threat in database for passed in value: " + threatType + " - returning empty model");
			return DefaultModel.newBuilder().build();
		}
		else
		{
			Set<IThreatVector> tvs = threat.getThreatVectors();
			Set<ISecurityControl> enabledControls = new HashSet<ISecurityControl>();
			for (IThreatVector tv: tvs)
			{
				enabledControls.addAll(tv.getEnabledSecurityControls());
			}
				
			return buildModel(enabledControls);
		}
	}
	
	@Override
	public IModel getModelForThreatVector(final IThreatVector tv)
	{
		if (tv == null)
		{
			ms_logger.warn("Passed in threat vector was null.  Model will be empty.");
			return DefaultModel.newBuilder().build();
		}
		
		return buildModel(tv.getEnabledSecurityControls());
	}
	
	private IModel buildModel(final Collection<ISecurityControl> relevantControls)
	{
		DefaultModel.DefaultModelBuilder modelBuilder = DefaultModel.newBuilder();
		for (ISecurityControl securityControl : relevantControls)
		{
			// The group is named after the control, and its member names are configuration names,
			// which are the keys by which member scores are later read.
			DefaultCoverageGroup.DefaultCoverageGroupBuilder groupBuilder = DefaultCoverageGroup.newBuilder(securityControl.getName(), ICoverageGroup.TYPE.UNRELATED);
			groupBuilder.setWeight(securityControl.getWeight().doubleValue());
			for (IConfiguration configuration: securityControl.getConfigurations())
			{
				String childName = configuration.getName();
				groupBuilder.addMember(new DefaultCoverageGroupMember(childName, configuration.getWeight().doubleValue()));
			}
			
			modelBuilder.addCoverageGroup(groupBuilder.build());
		}
		
		return modelBuilder.build();
	}
	
	@Autowired
	private ThreatRepository m_threatRepository;
	
	private static Logger ms_logger = LoggerFactory.getLogger(ModelFactoryImpl.class);
}
