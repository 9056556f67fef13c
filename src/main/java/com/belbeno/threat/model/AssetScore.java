/*
 * JPA entity holding one risk score per asset UUID in ASSET_SCORE. The builder can carry a known
 * ID; without one, the -1 sentinel leaves the ID null and the database assigns it. Equality and
 * hashing use only the UUID and score, so an unsaved copy equals a stored row with the same
 * values.
 */
package com.belbeno.threat.model;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "ASSET_SCORE")
public class AssetScore implements IAssetScore
{
    public Long getId()
    {
    	return this.id;
    }
    
    public UUID getAssetUuid()
    {
        return this.assetUuid;
    }

    public Double getRiskScore()
    {
        return this.riskScore;
    }

    public static class AssetScoreBuilder
    {
        
        /**
         * Any value other than -1 is copied into the entity, including zero and negatives.
         */
        public AssetScoreBuilder scoreID(long scoreID)
        {
        	id = scoreID;
        	return this;
        }
        
    	public AssetScoreBuilder assetUUID(UUID assetUuid)
        {
            this.assetUuid = assetUuid;
            return this;
        }
         
        public AssetScoreBuilder assetScore(Double assetScore)
        {
            this.assetScore = assetScore;
            return this;
        }

        public AssetScore build()
        {
            return new AssetScore(this);
        }
        
        /**
         * -1 means no ID was given; passing -1 explicitly behaves the same as never calling
         * scoreID.
         */
        private long id = -1; 
        private UUID assetUuid;
        private Double assetScore;
    }

    public AssetScore()
    {   
    } 

    /**
     * Example: builder().assetUUID(u).assetScore(4.2).build() leaves the ID null, while adding
     * scoreID(17) sets it to 17.
     */
    private AssetScore(AssetScoreBuilder scoreBuilder)
    {
        this.assetUuid = scoreBuilder.assetUuid;
        this.riskScore = scoreBuilder.assetScore;   
        if(scoreBuilder.id != -1) {
        	id = scoreBuilder.id;
        }     
    }
    
    @Override
    public int hashCode()
    {
        return new HashCodeBuilder()
                .append(assetUuid)
                .append(riskScore)
                .hashCode();
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if(obj == this)
        {
            return true;
        }
        if( ! (obj instanceof AssetScore))
        {
            return false;
        }
        AssetScore other = (AssetScore)obj;
        // Reads the other instance through its getters and compares with null-safe equality.
        return new EqualsBuilder()
                .append(assetUuid, other.getAssetUuid())
                .append(riskScore, other.getRiskScore())
                .isEquals();
    }

    @Id
    @Column(name = "ASSET_SCORE_ID")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    
    /**
     * Uses Hibernate's PostgreSQL uuid type; each asset may have only one row, and its UUID cannot
     * change after insert.
     */
    @Type(type = "pg-uuid")
    @Column(name = "ASSET_UUID", columnDefinition = "uuid", unique = true, nullable = false, updatable = false)    
    private UUID assetUuid;
    
    @Column(name = "RISK_SCORE", unique = false, nullable = false)
    private Double riskScore;
}
