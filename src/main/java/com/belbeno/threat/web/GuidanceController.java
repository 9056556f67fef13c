/*
 * Exposes guidance data under /guidance: JSON lookups of guidance items, their attached security
 * configurations and step counts, plus a step-by-step PDF report. Each handler narrows the lookup
 * by a required threat or guidance name and optional vector, coverage and control names. Optional
 * names that are absent reach the services as null, together with the request locale. Threat names
 * are turned into an IThreat.Type before they reach the guidance service, but the report service
 * receives the raw threat name string. Attached configurations are mapped into
 * SecurityControlCoverage objects with the help of the assessment and coverage summary services.
 */
package com.belbeno.threat.web;

import com.belbeno.controls.dto.Guidance;
import com.belbeno.controls.dto.SecurityControlCoverage;
import com.belbeno.controls.report.IReportService;
import com.belbeno.controls.report.generator.ReportGeneratorException;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.service.AssessmentService;
import com.belbeno.threat.service.GuidanceService;
import com.belbeno.threat.service.ICoverageSummaryService;
import com.belbeno.threat.service.util.SecurityControlCoverageDataMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/guidance")
public class GuidanceController
{
    @RequestMapping(value="/getGuidances.json", method = RequestMethod.GET)
    public @ResponseBody Collection<Guidance> getGuidances(@RequestParam(required=true) String threatName, @RequestParam(required=false) String threatVectorName, @RequestParam(required=false) String securityControlCoverageName,
        @RequestParam(required=false) String securityControlName, @RequestParam(required=false) String guidanceName, Locale locale)
    {
        // The threat name is converted with IThreat.Type.getThreatType; the optional filters are
        // passed on as given, null when absent.
        return m_guidanceService.getGuidances(IThreat.Type.getThreatType(threatName), threatVectorName, securityControlCoverageName, securityControlName, guidanceName, locale);
    }

    /**
     * Gets all of the security configurations related to a single guidance item.
     *
     * @param guidanceName The guidance name to fetch related configurations for
     * @param locale The locale to translate values for
     * @return The {@link SecurityControlCoverage}s related to the {@link Guidance} item.
     */
    @RequestMapping(value="/security_controls_configurations", method = RequestMethod.GET)
    public @ResponseBody Set<SecurityControlCoverage> getRelatedSecurityConfiguration(@RequestParam(required=true) String guidanceName, Locale locale){
        // The guidance service supplies the attached configurations. The mapper turns them into
        // coverage objects using the assessment and coverage summary services and the locale.
        return SecurityControlCoverageDataMapper.mapSecurityConfigurations(m_guidanceService.findAttachedSecurityConfigurations(guidanceName), m_assessmentService, m_coverageSummaryService, locale);
    }

    @RequestMapping(value="/stepsToNext", method = RequestMethod.GET)
    public @ResponseBody Map<String, Integer> stepsToNext(@RequestParam(required=true) String threatName, @RequestParam(required=false) String threatVectorName, @RequestParam(required=false) String securityControlCoverageName,
            @RequestParam(required=false) String securityControlName, Locale locale)
        {
            // The map of names to integer counts is built by the guidance service and serialised
            // to JSON unchanged.
            return m_guidanceService.getStepsToNext(IThreat.Type.getThreatType(threatName), threatVectorName, securityControlCoverageName, securityControlName, locale);
        }

    @RequestMapping(value = "/reports/stepByStep", method = RequestMethod.GET )
    public void getGuidanceStepByStepReport(@RequestParam(required=true) String guidanceName, @RequestParam(required=true) String threatName, @RequestParam(required=false) String threatVectorName,
        @RequestParam(required=false) String securityControlCoverageName, @RequestParam(required=false) String securityControlName, Locale locale, HttpServletResponse response)
    {
        // Try-with-resources closes the report stream on success and on failure. An exception
        // thrown while generating the report is also handled by the catch below, before anything
        // is written.
        try (InputStream inputStream = m_reportService.generateStepByStepReport(guidanceName, threatName, threatVectorName, securityControlCoverageName, securityControlName, locale))
        {
            // The content type is set before any bytes are copied, because once the copy fills the
            // buffer the response is committed and headers can no longer change.
            response.setContentType("application/pdf");
            IOUtils.copy(inputStream, response.getOutputStream());
            response.flushBuffer();
        } catch (IOException | ReportGeneratorException e) {
            // The error is logged and answered with an error status; bytes already sent to the
            // client stay sent.
            ms_logger.error("Problem writing report file to output stream: ", e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
    @Autowired
    private GuidanceService m_guidanceService;

    @Autowired
    private AssessmentService m_assessmentService;

    @Autowired
    private ICoverageSummaryService m_coverageSummaryService;

    @Autowired
    private IReportService m_reportService;

    /***   LOGGER   ***/
    private final static Logger ms_logger = LoggerFactory.getLogger(GuidanceController.class);

}
