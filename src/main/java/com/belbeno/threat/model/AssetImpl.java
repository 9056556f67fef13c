/*
 * Plain asset value object built by one constructor from its descriptive fields and risk score. A
 * mutable map of configuration findings is attached afterwards through setStates. It also derives
 * a risk level name from the score and exposes its single IP address as a one-element list.
 */
package com.belbeno.threat.model;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AssetImpl implements Asset
{
    public AssetImpl(String os, String name, String ipAddress, String hostname, UUID uuid, String owner,
            Double osCertainty, Date date, Double riskScore)
    {
        this.os = os;
        this.name = name;
        this.uuid = uuid;
        this.owner = owner;
        this.osCertainty = osCertainty;
        this.riskScore = riskScore;
        this.ipAddress = ipAddress;
        this.hostname = hostname;
        this.date = date;
    }

    public String getOs()
    {
        return this.os;
    }

    public String getName()
    {
        return this.name;
    }

    public String getIpAddress()
    {
        return this.ipAddress;
    }

    public String getHostname()
    {
        return this.hostname;
    }

    public UUID getUuid()
    {
        return this.uuid;
    }

    public String getOwner()
    {
        return this.owner;
    }

    public Double getOsCertainty()
    {
        return this.osCertainty;
    }

    public Date getTimeStamp()
    {
        return this.date;
    }

    public Double getRiskScore()
    {
        return this.riskScore;
    }

    /**
     * Maps the numeric score to a Risk constant and returns the constant's name; how a null score
     * is handled is up to Risk.getRiskForScore.
     */
    public String getRisk()
    {
        return Risk.getRiskForScore(this.riskScore).name();
    }

    /**
     * Returns the same map given to setStates without copying it, and null until setStates is
     * called.
     */
    public Map<String, Set<IConfigurationFinding>> getCountermeasureStatus()
    {
        return m_configurationFinding;
    }

    /**
     * Always exactly one element; a null address gives a list holding a single null.
     */
    public List<String> getIps()
    {
        return Arrays.asList(ipAddress);
    }

    /**
     * Stores the caller's map by reference, replacing any earlier one.
     */
    public void setStates(Map<String, Set<IConfigurationFinding>> state)
    {
        m_configurationFinding = state;
    }

    private String os;
    private String name;
    private String ipAddress;
    private String hostname;
    private UUID uuid;
    private String owner;
    private Double osCertainty;
    private Double riskScore;
    private Date date;
    private Map<String, Set<IConfigurationFinding>> m_configurationFinding;
}
