/*
 * A value holder for one asset, with its name, OS, network identity, owner, risk score and a
 * nested map of countermeasure status. It can only be made through the nested Builder. Each
 * Builder setter stores one value and returns the builder, so calls can be chained. build() then
 * copies every stored value into a new AssetDMO, which offers only getters.
 */
package com.belbeno.controls.dto;

import com.belbeno.threat.model.ConfigurationCoverageDetails;
import com.belbeno.threat.model.Risk;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AssetDMO
{
    /**
     * Copies each builder field as is. A field whose setter was never called stays null, and the
     * countermeasure map reference is shared with the builder rather than duplicated.
     */
    private AssetDMO(final Builder builder) {
        this.os = builder.os;
        this.name = builder.name;
        this.uuid = builder.uuid;
        this.owner = builder.owner;
        this.osCertainty = builder.osCertainty;
        this.ipAddress = builder.ipAddress;
        this.hostname = builder.hostname;
        this.date = builder.date;
        this.riskScore = builder.riskScore;
        this.m_countermeasureStatus = builder.m_countermeasureStatus;
    }

    public String getOs() {
        return this.os;
    }

    public String getName() {
        return this.name;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public String getHostname() {
        return this.hostname;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    public String getOwner() {
        return this.owner;
    }

    public Double getOsCertainty() {
        return this.osCertainty;
    }

    public Date getDate() {
        return this.date;
    }

    public Double getRiskScore() {
        return this.riskScore;
    }

    /**
     * Derives a label from the stored score by passing riskScore to Risk.getRiskForScore and
     * returning the enum constant's name() string. The score itself is not kept in the result.
     */
    public String getRisk() {
        return Risk.getRiskForScore(riskScore).name();
    }

    /**
     * Returns the held map reference, so changes a caller makes to it also change what this asset
     * reports.
     */
    public Map<String, Map<String, ConfigurationCoverageDetails>> getCountermeasureStatus() {
        return m_countermeasureStatus;
    }

    /**
     * Wraps the single ipAddress in a fixed-size one-element list. A null address gives a list
     * holding one null, and add or remove on the result throws UnsupportedOperationException.
     */
    public List<String> getIps() {
        return Arrays.asList(ipAddress);
    }

    private String os;
    private String name;
    private String ipAddress;
    private String hostname;
    private UUID uuid;
    private String owner;
    private Double osCertainty;
    private Date date;
    private Double riskScore;

    private Map<String, Map<String, ConfigurationCoverageDetails>> m_countermeasureStatus;

    /**
     * Has no validation and no required fields. build() can be called more than once, and each
     * AssetDMO it returns shares the same map reference.
     */
    public static class Builder {
        private String os;
        private String name;
        private String ipAddress;
        private String hostname;
        private UUID uuid;
        private String owner;
        private Double osCertainty;
        private Date date;
        private Double riskScore;
        private Map<String, Map<String, ConfigurationCoverageDetails>> m_countermeasureStatus;

        public Builder os(final String os) {
            this.os = os;
            return this;
        }

        public Builder name(final String name) {
            this.name = name;
            return this;
        }

        public Builder ipAddress(final String ipAddress) {
            this.ipAddress = ipAddress;
            return this;
        }

        public Builder hostname(final String hostname) {
            this.hostname = hostname;
            return this;
        }

        public Builder uuid(final UUID uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder owner(final String owner) {
            this.owner = owner;
            return this;
        }

        public Builder osCertainty(final Double osCertainty) {
            this.osCertainty = osCertainty;
            return this;
        }

        public Builder riskScore(final Double riskScore) {
            this.riskScore = riskScore;
            return this;
        }

        public Builder countermeasureStatus(final Map<String, Map<String, ConfigurationCoverageDetails>> countermeasureStatus) {
            this.m_countermeasureStatus = countermeasureStatus;
            return this;
        }

        public Builder date(final Date date) {
            this.date = date;
            return this;
        }

        public AssetDMO build() {
            return new AssetDMO(this);
        }
    }
}
