/*
 * Immutable holder of a name, a state text and a count; each value is set once in the constructor,
 * only read through getters, and none is checked for null.
 */
package com.belbeno.threat.model;

/**
 * This class represents the summary of coverage information
 */
public class ConfigurationStateCount
{

    private String m_name;
    private String m_state;
    private Long m_count;

    public ConfigurationStateCount(String name, String state, Long count){
        m_name = name;
        m_state = state;
        m_count = count;
    }

    public String getName() {
        return m_name;
    }
    public String getState() {
        return m_state;
    }
    public Long getCount() {
        return m_count;
    }

}
