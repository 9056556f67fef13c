/*
 * Carries the import, select-all and save flags of a site selection, along with a set of filters.
 * setSelectAll keeps selectAll and clearAll opposite, and it is the only place clearAll is
 * written, so both read false until it is first called.
 */
package com.belbeno.controls.dto;

import java.util.Collections;
import java.util.Set;

public class SiteSelections {
    public void setContent(Set<Filter> content) {
        m_content = content;
    }

    public Set<Filter> getContent() {
         // Callers get a read-only view of the set, or null when no set was given, never an empty
         // set in its place.
         return (m_content != null) ? Collections.unmodifiableSet(m_content) : null;
    }
    
    public void setImportAll(boolean importAll) {
        m_importAll = importAll;
    }

    public boolean isImportAll() {
        return m_importAll;
    }
    
    public void setSelectAll(boolean selectAll) {
        m_selectAll = selectAll;
        m_clearAll  = !m_selectAll;
    }

    public boolean isSelectAll() {
        return m_selectAll;
    }

    public boolean isClearAll() {
        return m_clearAll;
    }
    
    public boolean isSave() {
        return m_save;
    }
    
    public void setSave(boolean save) {
        m_save = save;
    }
    
    @Override
    public String toString() {
        StringBuilder bldr = new StringBuilder("ImportAll:").append(m_importAll);
        bldr.append(", SelectAll: ").append(m_selectAll);
        bldr.append(", ClearAll: ").append(m_clearAll);
        bldr.append(", SaveChanges: ").append(m_save);
        return bldr.toString();
    }
    
    private boolean m_importAll;
    private boolean m_selectAll;
    private boolean m_clearAll;
    /**
     * This starts as true, so changes are saved unless a caller turns it off.
     */
    private boolean m_save = true;
    private Set<Filter> m_content;
}
