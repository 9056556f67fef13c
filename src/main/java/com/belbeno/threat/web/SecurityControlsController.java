package com.belbeno.threat.web;

import com.belbeno.controls.dto.SecurityControlDto;
import com.belbeno.controls.dto.SecurityControlsDto;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.service.SecurityControlService;

import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Accepts and lists security controls under /security_controls.
 */
@Controller
@RequestMapping("/security_controls")
public class SecurityControlsController {

    /**
     * Passes the provided security controls on to the security control service.
     *
     * @param controls security controls to handle
     */
    @RequestMapping(method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.OK)
    public void updateSecurityControls(@RequestBody(required = true) SecurityControlsDto controls) {
        // The body is required, so Spring rejects a request without one before this method runs.
        // The content list is passed on as given.
        List<SecurityControlDto> securityControlDtos = controls.getContent();
        // On success the client gets 200 with an empty body, set by @ResponseStatus.
        m_securityControlService.postControls(securityControlDtos);
    }

    /**
     * Retrieve all the security controls for a threat
     *
     * @param threatName Threat type name
     * @return {@link Collection} of {@link SecurityControlDto}s for the threat type
     */
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public Collection<SecurityControlDto> retrieveSecurityControls(@RequestParam(value = "threatName", required = true) String threatName) {

        // What an unknown name produces is decided by getThreatType.
        IThreat.Type threatType = IThreat.Type.getThreatType(threatName);

        return m_securityControlService.getControlsByThreatType(threatType);
    }

    @Autowired
    private SecurityControlService m_securityControlService;
}
