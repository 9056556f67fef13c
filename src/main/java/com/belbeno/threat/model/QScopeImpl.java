/*
 * Querydsl query type for the ScopeImpl entity, exposing scopeID and the m_scopeEntries set as
 * typed paths for queries. It holds no single-valued entity reference, so its constructors pass
 * straight to EntityPathBase without any PathInits handling.
 */
package com.belbeno.threat.model;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.PathInits;
import com.mysema.query.types.path.SetPath;

/**
 * QScopeImpl is a Querydsl query type for ScopeImpl
 */
public class QScopeImpl extends EntityPathBase<ScopeImpl> {

    private static final long serialVersionUID = 1340758785L;

    public static final QScopeImpl scopeImpl = new QScopeImpl("scopeImpl");

    /**
     * The set is typed with QScopeEntry, so element paths taken from it carry the entry's
     * properties, and DIRECT2 sets how deeply each element is initialized.
     */
    public final SetPath<ScopeEntry, QScopeEntry> m_scopeEntries = this.<ScopeEntry, QScopeEntry>createSet("m_scopeEntries", ScopeEntry.class, QScopeEntry.class, PathInits.DIRECT2);

    public final NumberPath<Long> scopeID = createNumber("scopeID", Long.class);

    public QScopeImpl(String variable) {
        super(ScopeImpl.class, PathMetadataFactory.forVariable(variable));
    }

    public QScopeImpl(Path<? extends ScopeImpl> path) {
        super(path.getType(), path.getMetadata());
    }

    public QScopeImpl(PathMetadata<?> metadata) {
        super(ScopeImpl.class, metadata);
    }

}
