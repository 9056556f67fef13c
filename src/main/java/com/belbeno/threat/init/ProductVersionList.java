/*
 * Builds the list of product-version entries that VersionChecker folds into one product change
 * event. When there is no prior change event, or that event has no version, the list holds one
 * grade-impacting entry; otherwise it is empty and the checker records nothing.
 */
package com.belbeno.threat.init;

import com.belbeno.threat.model.ProductChangeEvent;

import java.util.ArrayList;
import java.util.List;

public class ProductVersionList
{
    public List<ProductVersion> getProductVersionList(ProductChangeEvent currentEvent)
    {
        List<ProductVersion> productVersionList = new ArrayList<ProductVersion>();
        String current = (currentEvent != null?currentEvent.getProductVersion():null);
        
        // A null event and an event with a null version both land here; an event with any non-null
        // version yields an empty list.
        if (current == null)
        {
            current = "2.5.0";
            productVersionList.add(new ProductVersion(current, "Windows XP End of Life Support", true));
        }
        
        return productVersionList;
    }
    
    /**
     * Immutable value record; a true impact flag lets VersionChecker ask for asset reassessment.
     */
    static class ProductVersion
    {
        public ProductVersion(String productVersion, String note, boolean impactsGrade)
        {
            m_productVersion = productVersion;
            m_note = note;
            m_impactsGrade = impactsGrade;
        }

        public String getProductVersion()
        {
            return m_productVersion;
        }
        
        public String getNote()
        {
            return m_note;
        }
        
        public boolean getImpactGrade()
        {
            return m_impactsGrade;
        }
        
        private boolean m_impactsGrade;
        private String m_productVersion;
        private String m_note;
    }
}
