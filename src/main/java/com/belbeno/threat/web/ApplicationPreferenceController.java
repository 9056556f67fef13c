/*
 * Exposes the welcome-wizard preference under /preferences. A GET returns the stored flag as the
 * response body, and a POST replaces it with the boolean sent in the request body. Both delegate
 * entirely to the injected preference service.
 */
package com.belbeno.threat.web;

import com.belbeno.threat.service.IApplicationPreferenceService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@RequestMapping("/preferences")
public class ApplicationPreferenceController {

	@RequestMapping(value="showWelcomeWizard", method=RequestMethod.GET)
	@ResponseBody
	public boolean isShowWelcomeWizard() {
		return m_applicationPreferenceService.isShowWelcomeWizard();
	}

	/**
	 * Answers 200 with no body. The request body must convert to a single boolean, such as true.
	 */
	@RequestMapping(value="showWelcomeWizard", method=RequestMethod.POST)
	@ResponseStatus(HttpStatus.OK)
	public void updateShowWelcomeWizard(@RequestBody boolean show) {
		m_applicationPreferenceService.updateShowWelcomeWizard(show);
	}

	@Autowired
	private IApplicationPreferenceService m_applicationPreferenceService;
}
