/*
 * At startup, reads the latest product change event, asks ProductVersionList which versions apply,
 * folds them into one entry and stores it through EventService. If any folded entry impacts the
 * grade and an assessment already exists, the security control assessor is asked to assess assets
 * again. When the list is empty nothing is stored or reassessed.
 */
package com.belbeno.threat.init;

import com.belbeno.asset.assessor.ISecurityControlAssessor;
import com.belbeno.threat.model.IAssessment;
import com.belbeno.threat.model.ProductChangeEvent;
import com.belbeno.threat.service.AssessmentService;
import com.belbeno.threat.service.impl.EventService;

import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VersionChecker
{
    /**
     * Runs once after Spring has injected the autowired fields, which productVersionUpdate depends
     * on.
     */
    @PostConstruct
    public void init()
    {
        productVersionUpdate();
    }
    
    public void productVersionUpdate()
    {
        ProductChangeEvent latestEvent = (ProductChangeEvent) m_eventService.getLatestProductChangeEvent();
        List<ProductVersionList.ProductVersion> productList = m_productVersionList.getProductVersionList(latestEvent);
        
        String pv = null;
        StringBuilder reason = new StringBuilder();
        boolean impact = false;
        // The last entry's version wins, notes are joined by newlines, and the impact flag is true
        // if any entry has it; for example (2.5.0, "A", false) then (2.6.0, "B", true) fold into
        // (2.6.0, "A\nB", true).
        for (ProductVersionList.ProductVersion version : productList)
        {
            pv = version.getProductVersion();
            if (reason.length() != 0)
            {
                reason.append("\n");
            }
            reason.append(version.getNote());
            if (version.getImpactGrade())
            {
                impact = true;
            }
        }
        
        // pv stays null only when the list is empty.
        if (pv != null)
        {
            ProductVersionList.ProductVersion versionEvent = new ProductVersionList.ProductVersion(pv, reason.toString(), impact);
            this.addEvent(versionEvent);
            
            IAssessment latestAssessment = m_assessmentService.findMostRecentAssessment();
            // Skips reassessment when no assessment exists yet, even if the version impacts the
            // grade.
            if (latestAssessment != null && impact)
            {
                m_securityControlAssessor.assessAssets();
            }
        }
    }
    
    public void addEvent(ProductVersionList.ProductVersion singleProductVersion)
    {
        m_eventService.addProductChange(singleProductVersion.getProductVersion(), singleProductVersion.getNote(), singleProductVersion.getImpactGrade());
    }
    
    @Autowired
    private ProductVersionList m_productVersionList;
    
    @Autowired
    private ISecurityControlAssessor m_securityControlAssessor;
    
    @Autowired
    private EventService m_eventService;
    
    @Autowired
    private AssessmentService m_assessmentService;
    
    private static final Logger ms_logger = LoggerFactory.getLogger(VersionChecker.class);
}
