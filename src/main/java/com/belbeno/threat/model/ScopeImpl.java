package com.belbeno.threat.model;

import com.belbeno.threat.service.IScope;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table( name = "SCOPE" )
public class ScopeImpl implements IScope
{
    public ScopeImpl() {};

    /**
     * The hash code is taken once from the set of the given asset IDs, so order and repeats don't
     * change it. A repeated UUID adds one entry only, as the unique SCOPE_ID/ASSET_ID pair needs.
     */
    public ScopeImpl( Collection<UUID> assetIDs )
    {
        Set<UUID> uniqueIDs = new HashSet<UUID>( assetIDs );
        m_savedHashCode = uniqueIDs.hashCode();
        for( UUID uuid : uniqueIDs )
        {
            m_scopeEntries.add( new ScopeEntry( this, uuid ) );
        }
    }
    /**
     * Builds a fresh copy on each call.
     */
    @Override
    public Set<UUID> getAssetIDs()
    {
        Set<UUID> assets = new HashSet<UUID>();
        for( ScopeEntry entry : m_scopeEntries ) { assets.add( entry.getAssetID() ); }
        return Collections.unmodifiableSet( assets );
    }

    @Override
    public Long getScopeID() { return this.scopeID; }

    public int size() { return m_scopeEntries.size(); }

    @Override
    public boolean isEmpty() { return m_scopeEntries.isEmpty(); }

    public Iterator<UUID> iterator() { return Collections.unmodifiableCollection( getAssetIDs() ).iterator(); }

    /**
     * A scope loaded from the database has no saved hash code yet; it is taken from its asset IDs.
     */
    @Override
    public int hashCode()
    {
        if( m_savedHashCode == 0 ) { m_savedHashCode = getAssetIDs().hashCode(); }
        return m_savedHashCode;
    }

    /**
     * Matching saved hash codes are only a precheck; the asset ID sets decide. Scope IDs are never
     * compared.
     */
    @Override
    public boolean equals( Object o )
    {
        if( o == this ) { return true; }
        if( o instanceof ScopeImpl )
        {
            ScopeImpl other = (ScopeImpl)o;
            if( other.hashCode() == hashCode() )
            {
                return getAssetIDs().equals( other.getAssetIDs() );
            }
        }
        return false;
    }

    // the generated ID
    @Id
    @Column( name = "SCOPE_ID", nullable = false )
    @GeneratedValue( strategy = GenerationType.IDENTITY )
    private Long scopeID;

    // a set of this scope's entries
    @OneToMany( cascade = CascadeType.ALL, mappedBy = "scope" )
    @Column( name = "SCOPE_ID", nullable = false )
    private Set<ScopeEntry> m_scopeEntries = new HashSet<ScopeEntry>();

    /**
     * Not persisted, so a scope created through the no-arg constructor holds 0 here until
     * hashCode takes it from the asset IDs.
     */
    @Transient
    private int m_savedHashCode;

}
