/*
 * Serves read-only JSON about assessments: the most recent one, the first one for a named threat
 * type, and the statuses the assessment executor reports. The two lookups wrap their result in a
 * map under the key currentAssessment, so the client gets an object even when no assessment
 * exists. In that case the value is null and a warning is logged. The third endpoint passes the
 * executor's status list through unchanged.
 */
package com.belbeno.threat.web;

import com.belbeno.asset.assessor.AssessmentExecutor;
import com.belbeno.asset.assessor.IAssessmentStatus;
import com.belbeno.threat.model.IAssessment;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.service.AssessmentService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class AssessmentController {

	@RequestMapping(value="/lastAssessment", method=RequestMethod.GET)
	@ResponseBody
	public Map<String, IAssessment> lastAssessment() {
		// The map shape lets the client always read currentAssessment, whether or not an
		// assessment was found.
		Map<String,IAssessment> ret = new HashMap<String,IAssessment>();
		IAssessment assessment = m_assessmentService.findMostRecentAssessment();
		ret.put("currentAssessment", assessment);

		// A missing assessment is not an error: the key stays in the map with a null value, and
		// only a warning records it.
		if (assessment == null) {
			ms_logger.warn("There was no assessment to summarize");
		}
		return ret;
	}

	@RequestMapping(value="/firstAssessment", method=RequestMethod.GET)
	@ResponseBody
	public Map<String, IAssessment> firstAssessment(
			@RequestParam(value="threatName", required=true) String threatName) {
		Map<String,IAssessment> ret = new HashMap<String,IAssessment>();
		// The threat name is turned into a threat type before the query, so the first assessment
		// is looked up per threat type rather than by the raw name.
		IAssessment assessment = m_assessmentService.findFirstAssessment(IThreat.Type.getThreatType(threatName));
		ret.put("currentAssessment", assessment);

		if (assessment == null) {
			ms_logger.warn("There was no assessment to summarize");
		}
		return ret;
	}

  /**
   * Returns whatever status list the executor holds at the time of the call.
   */
  @RequestMapping(value="/activeAssessments", method=RequestMethod.GET)
	@ResponseBody
	public List<IAssessmentStatus> currentAssessments() {
		return m_assessmentExecutor.getAssessmentStatuses();
	}


	private static final Logger ms_logger = LoggerFactory.getLogger(AssessmentController.class);


	@Autowired
	private AssessmentService m_assessmentService;
  @Autowired
  private AssessmentExecutor m_assessmentExecutor;
}
