/*
 * A selectable filter entry with an integer id and a name, grouped by the kinds listed in
 * FilterType. Equality and hashing cover id, name and the selected flag together.
 */
package com.belbeno.controls.dto;

import java.util.Objects;

public class Filter
{

    public enum FilterType
    {
        SITE,
        CRITICALITY,
        OWNER,
        LOCATION,
        CUSTOM,
        ASSET_GROUP
    }

    public Filter()
    {
    }

    public Filter(int id, String name)
    {
        m_id = id;
        m_name = name;
    }

    public int getId()
    {
        return m_id;
    }

    public void setId(int id)
    {
        this.m_id = id;
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        // Only this setter rejects null. Both constructors accept a null name, and equals and
        // hashCode then throw NullPointerException.
        m_name = Objects.requireNonNull(name, "Site name was null.");
    }

    public boolean isSelected()
    {
        return m_selected;
    }

    public void setSelected(boolean selected)
    {
        m_selected = selected;
    }

    @Override
    public final boolean equals(Object o)
    {
        if (o == this) return true;
        if ((o instanceof Filter))
        {
            Filter other = (Filter) o;
            // The selection flag is part of equality, so toggling it makes a filter unequal to its
            // earlier self and changes its hash, which matters while it sits in a hash-based
            // collection.
            return m_name.equals(other.m_name) && m_id == other.m_id && m_selected == other.m_selected;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Example: a name hash of 10, id 3 and selected true give 17*10 + 17*3 + 17 = 238.
        return 17 * m_name.hashCode() + 17 * m_id + 17 * (m_selected ? 1 : 0);
    }

    private int m_id;
    private String m_name;
    private boolean m_selected = false;

}
