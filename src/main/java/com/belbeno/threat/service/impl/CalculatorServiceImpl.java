/*
 * Computes threat results by combining a calculation model with coverage summaries built for an
 * assessment context. Each method resolves the context, falling back to the most recent one when
 * none is given. It then builds the summaries, picks the model for a threat vector or a threat
 * type, and lets ResultsFactory combine the two. Public methods run in read-only transactions of
 * the named transaction manager.
 */
package com.belbeno.threat.service.impl;

import com.belbeno.coveragecalc.spi.ResultsFactory;
import com.belbeno.coveragecalc.spi.coverage.ICoverageSummaries;
import com.belbeno.coveragecalc.spi.model.IModel;
import com.belbeno.coveragecalc.spi.results.IResults;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.model.IThreatVector;
import com.belbeno.threat.service.AssessmentContext;
import com.belbeno.threat.service.AssessmentService;
import com.belbeno.threat.service.CalculatorService;
import com.belbeno.threat.service.ICoverageSummaryService;
import com.belbeno.threat.service.IModelFactory;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional (value = "threatTransactionManagerFactory", readOnly = true)
public class CalculatorServiceImpl
        implements CalculatorService
{
    @Override
    public IResults calculateResultsByThreatVector(AssessmentContext ctx, IThreatVector threatVector)
    {
        // A null vector fails here with a NullPointerException before any context lookup takes
        // place.
        Objects.requireNonNull(threatVector, "Argument threatVector may not be null");

        AssessmentContext context;
        if (ctx == null)
        {
            context = m_assessmentService.findMostRecentContext();
        } else {
            context = ctx;
        }

        // With neither a given context nor a stored one there is nothing to measure, so the shared
        // empty result is returned instead of null.
        if (context == null)
        {
            return IResults.EMPTY_RESULT;
        }

        // createConfigurationCoverageSummary is called anew on each call, after the context is
        // settled.
        ICoverageSummaries summaries = m_configSummaryService.createConfigurationCoverageSummary(context);

        IModel model = m_modelFactory.getModelForThreatVector(threatVector);

        return ResultsFactory.getResults(model, summaries);
    }

    @Override
    public IResults calculateOverallResults(AssessmentContext ctx, IThreat.Type type)
    {
        AssessmentContext context;
        if (ctx == null)
        {
            context = m_assessmentService.findMostRecentContext();
        } else {
            context = ctx;
        }

        if (context == null)
        {
            return IResults.EMPTY_RESULT;
        }

        ICoverageSummaries summaries = m_configSummaryService.createConfigurationCoverageSummary(context);

        // Apart from picking the model by threat type, this follows the same steps as
        // calculateResultsByThreatVector.
        IModel model = m_modelFactory.getModelForThreat(type);

        return ResultsFactory.getResults(model, summaries);
    }

    @Autowired
    private AssessmentService m_assessmentService;

    @Autowired
    private IModelFactory m_modelFactory;

    @Autowired
    private ICoverageSummaryService m_configSummaryService;
}
