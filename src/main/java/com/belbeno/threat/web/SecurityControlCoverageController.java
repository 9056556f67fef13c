/*
 * Serves security control coverage for a threat or one of its vectors as JSON, and a next-steps
 * PDF report for a threat, under /securitycontrol. Controls come from the security control service
 * and are mapped to SecurityControlCoverage using the assessment and coverage summary services and
 * the request locale. The report handler streams the generated PDF straight into the servlet
 * response.
 */
package com.belbeno.threat.web;

import com.belbeno.controls.dto.SecurityControlCoverage;
import com.belbeno.controls.report.IReportService;
import com.belbeno.controls.report.generator.ReportGeneratorException;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.service.AssessmentService;
import com.belbeno.threat.service.ICoverageSummaryService;
import com.belbeno.threat.service.SecurityControlService;
import com.belbeno.threat.service.util.SecurityControlCoverageDataMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/securitycontrol")
public class SecurityControlCoverageController {

    @RequestMapping(value = "/securitycontrols", method = RequestMethod.GET)
    @ResponseBody
    public Set<SecurityControlCoverage> getSecurityControls(@RequestParam(required = true) String threatName,
        @RequestParam(required = false) String threatVectorName, Locale locale) {
        // A vector name with text takes precedence, and the required threat name goes unused on
        // this path. Null, empty or whitespace-only vector names fall through to the lookup by
        // threat.
        if (StringUtils.hasText(threatVectorName)) {
            return SecurityControlCoverageDataMapper
                .mapSecurityControls(m_securityControlService.findForThreatVector(threatVectorName), m_assessmentService, m_coverageSummaryService, locale);
        }

        return SecurityControlCoverageDataMapper
            .mapSecurityControls(m_securityControlService.findForThreat(IThreat.Type.getThreatType(threatName)), m_assessmentService, m_coverageSummaryService, locale);

    }

    /**
     * Unlike the step-by-step guidance report, here the threat name is converted to IThreat.Type
     * before the report service sees it.
     */
    @RequestMapping(value = "/reports/nextSteps", method = RequestMethod.GET)
    public void getNextStepsReport(Locale locale, HttpServletResponse response, @RequestParam(required = true) String threatName) {
        // Report generation sits inside the try, so a ReportGeneratorException from it reaches the
        // catch and sets status 500 before any bytes are written.
        try (InputStream inputStream = m_reportService.generateNextStepsReport(IThreat.Type.getThreatType(threatName), locale)) {
            response.setContentType("application/pdf");
            // The whole report stream is copied into the response output stream, and flushBuffer
            // then commits it to the client.
            IOUtils.copy(inputStream, response.getOutputStream());
            response.flushBuffer();
        } catch (IOException | ReportGeneratorException e) {
            // The failure is logged and answered with an error status; a partly written PDF may
            // already have reached the client.
            ms_logger.error("Problem writing report file to output stream: ", e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    @Autowired
    private AssessmentService m_assessmentService;

    @Autowired
    private ICoverageSummaryService m_coverageSummaryService;

    @Autowired
    private SecurityControlService m_securityControlService;

    @Autowired
    private IReportService m_reportService;

    /* LOGGER */
    private final static Logger ms_logger = LoggerFactory.getLogger(SecurityControlCoverageController.class);
}
