package com.belbeno.threat.model;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.Type;

@Entity
@Table( name = "SCOPE_ENTRY",
        // each scope entry's combination of scope ID and asset ID must be unique
        uniqueConstraints = @UniqueConstraint( columnNames = { "SCOPE_ID", "ASSET_ID" } ) )
public class ScopeEntry
{
    public ScopeEntry() {}

    // The scope becomes the SCOPE_ID foreign key. The asset ID cannot change once inserted,
    // because its column is not updatable.
    public ScopeEntry( ScopeImpl scope, UUID uuid ) 
    { 
        this.scope = scope;
        this.assetID = uuid; 
    }

    public ScopeImpl getScope() { return this.scope; }

    public UUID getAssetID() { return this.assetID; }

    // database-enforced entry ID
    @Id
    @Column( name = "ID" )
    @GeneratedValue( strategy = GenerationType.IDENTITY )
    private Long id;

    // the scope to which this entry belongs
    @ManyToOne
    @JoinColumn( name = "SCOPE_ID" )
    private ScopeImpl scope;

    //ID of the asset in the scope
    @Column( name = "ASSET_ID", unique = false, nullable = false, updatable = false )
    @Type( type = "pg-uuid" )
    private UUID assetID;
}
