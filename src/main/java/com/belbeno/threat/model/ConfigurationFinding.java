package com.belbeno.threat.model;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.hibernate.annotations.Type;

/**
 * Defines the persisted data for IConfigurationFinding
 */
@Entity
@Table(name="ASSET_CONFIGURATION_FINDING")
public class ConfigurationFinding implements IConfigurationFinding
{
    /**
     * Assigned by the database identity column on insert, so it is null until the row is
     * persisted. It is left out of equals and hashCode.
     */
    @Id @Column(name="FINDING_ID") @GeneratedValue(strategy= GenerationType.IDENTITY)
    private Long                        id;
    /**
     * Hibernate's pg-uuid type maps the UUID onto a PostgreSQL uuid column.
     */
    @Type(type = "pg-uuid")
    @Column(name="ASSET_ID", columnDefinition = "uuid", unique=false, nullable=false, updatable = false)
    private UUID                        assetID;
    @Column(name="CONFIGURATION_NAME", unique=false, nullable=false, length=255, updatable = false)
    private String                      configurationName;
    @Column(name="FINDINGS_ID", columnDefinition = "bigint", unique=false, nullable=false, updatable = false)
    private Long                        findingsID;
    /**
     * Holds the ConfigurationStates constant name, at most 32 characters. Renaming a constant
     * leaves existing rows that getState() can no longer parse.
     */
    @Column(name="STATE", unique=false, nullable=false, length=32)
    private String                      stateValue;
    @Column(name="REASON_DATA")
    private String                      reasonData;

    /**
     * Retrieve the unique identifier for the configuration finding record
     * @return      number value of the identifier
     */
    public Long      getID()
    {
        return id;
    }

    /**
     * The identifier that uniquely identifies the asset for which findings were generated.
     * @return  UUID
     */
    @Override
    public UUID getAssetID()
    {
        return assetID;
    }

    /**
     * Returns the name of the configuration that is listed in the findings
     * @return      String
     */
    @Override
    public String getConfigurationName()
    {
        return configurationName;
    }

    /**
     * Returns the key identifying the set of findings from which
     * this configuration finding was derived.
     */
    @Override
    public Long getFindingsID() { return findingsID; }

    /**
     * Retrieve the JSON data that was reported to help explain the state of the configuration
     * @return      raw JSON text
     */
    @Override
    public String getReasonData()
    {
        return reasonData;
    }

    /**
     * Retrieve the state of the configuration
     * @return  configuration state
     */
    @Override
    @Transient
    public ConfigurationStates getState()
    {
        // valueOf throws IllegalArgumentException for text that is not a constant name. A state
        // never set gives null.
        return stateValue == null ? null : ConfigurationStates.valueOf(stateValue);
    }

    /**
     * A null state throws NullPointerException here.
     */
    public void setState(ConfigurationStates configurationState)
    {
        stateValue = configurationState.name();
    }

    public void setReasonData(String json)
    {
        reasonData = json;
    }


    /**
     * Implements a builder for creating an instance of the configuration finding instance
     */
    public static class ConfigurationFindingBuilder
    {
        private UUID                        assetID;
        private String                      configurationName;
        private Long                        findingsID;
        private String                      stateValue;
        private String                      reasonData;

        public ConfigurationFindingBuilder assetID(UUID assetID)
        {
            this.assetID = assetID;
            return this;
        }

        public ConfigurationFindingBuilder configurationName(String configurationName)
        {
            this.configurationName = configurationName;
            return this;
        }

        public ConfigurationFindingBuilder findingsID(Long findingsID)
        {
            this.findingsID = findingsID;
            return this;
        }

        /**
         * Stores the constant name, matching what setState writes. A null state throws
         * NullPointerException.
         */
        public ConfigurationFindingBuilder state(ConfigurationStates state)
        {
            this.stateValue = state.name();
            return this;
        }

        public ConfigurationFindingBuilder reasonData(String reasonData)
        {
            this.reasonData = reasonData;
            return this;
        }

        public ConfigurationFinding build()
        {
            return new ConfigurationFinding(this);
        }
    }

    /**
     * No-argument constructor required by JPA to create instances when loading rows.
     */
    public ConfigurationFinding()
    {
    }

    private ConfigurationFinding(ConfigurationFindingBuilder configurationFindingBuilder)
    {
        this.assetID = configurationFindingBuilder.assetID;
        this.configurationName = configurationFindingBuilder.configurationName;
        this.findingsID = configurationFindingBuilder.findingsID;
        this.stateValue = configurationFindingBuilder.stateValue;
        this.reasonData = configurationFindingBuilder.reasonData;
    }

    /**
     * Uses the same five fields as equals, so equal findings hash alike. setState and
     * setReasonData change the hash, so do not call them while the finding sits in a hash-based
     * collection.
     */
    @Override
    public int hashCode()
    {

        return new HashCodeBuilder().append(assetID)
                                    .append(configurationName)
                                    .append(findingsID)
                                    .append(stateValue)
                                    .append(reasonData)
                                    .hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if(obj == this) return true;
        // Accepts any IConfigurationFinding and compares through its getters rather than its
        // fields.
        if(!(obj instanceof IConfigurationFinding)) return false;
        IConfigurationFinding other = (IConfigurationFinding)obj;
        // A null state on the other side is compared as null against stateValue.
        ConfigurationStates otherState = other.getState();
        return new EqualsBuilder().append(assetID, other.getAssetID())
                                  .append(configurationName,other.getConfigurationName())
                                  .append(findingsID, other.getFindingsID())
                                  .append(stateValue,otherState == null ? null : otherState.name())
                                  .append(reasonData,other.getReasonData())
                                  .isEquals();
    }
}
