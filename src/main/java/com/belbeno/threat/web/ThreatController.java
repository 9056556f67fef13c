/*
 * Collects the threat vectors of every threat that the threat service returns for the request
 * locale, and answers them as one sorted JSON list under /threat.
 */
package com.belbeno.threat.web;

import com.belbeno.controls.dto.Threat;
import com.belbeno.controls.dto.ThreatVector;
import com.belbeno.threat.service.ThreatService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/threat")
public class ThreatController
{
    /**
     * Retrieves all of the threat vectors that exist.
     */
    @RequestMapping(value="/getThreatVectors.json", method = RequestMethod.GET)
    public @ResponseBody Collection<ThreatVector> getThreatVectors(Locale locale)
    {
        Collection<Threat> threats = m_threatService.getThreats(locale);

        // The list is filled from every threat and then sorted in place by ThreatVector's natural
        // ordering; with no threats it stays empty.
        List<ThreatVector> threatVectors = new ArrayList<ThreatVector>();

        for(Threat threat : threats)
        {
            // Vectors are concatenated without removing duplicates, so a vector shared by two
            // threats appears twice.
            threatVectors.addAll(threat.getVectors());
        }

        // sort so that the threat vectors are alphabetical.
        Collections.sort(threatVectors);

        return threatVectors;
    }

    /**
     * Autowired/Injected parts.
     */
    @Autowired
    private ThreatService m_threatService;
}
