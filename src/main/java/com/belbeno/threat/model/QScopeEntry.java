/*
 * Querydsl query type for the ScopeEntry entity. Its fields are typed paths that queries use to
 * refer to that entity's properties. Every constructor funnels into the three-argument one, which
 * uses a PathInits value to decide whether the nested scope path is created.
 */
package com.belbeno.threat.model;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.ComparablePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.PathInits;

/**
 * QScopeEntry is a Querydsl query type for ScopeEntry
 */
public class QScopeEntry extends EntityPathBase<ScopeEntry> {

    private static final long serialVersionUID = -1389810767L;

    /**
     * Initialization depth applied to root paths, so a root instance, including the static one,
     * gets its scope path created.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QScopeEntry scopeEntry = new QScopeEntry("scopeEntry");

    public final ComparablePath<java.util.UUID> assetID = createComparable("assetID", java.util.UUID.class);

    public final NumberPath<Long> id = createNumber("id", Long.class);

    public final QScopeImpl scope;

    public QScopeEntry(String variable) {
        this(ScopeEntry.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QScopeEntry(Path<? extends ScopeEntry> path) {
        // A path that is itself a root gets INITS, while a path reached through a parent gets
        // DEFAULT, which limits how much nesting is built.
        this(path.getType(), path.getMetadata(), path.getMetadata().isRoot() ? INITS : PathInits.DEFAULT);
    }

    public QScopeEntry(PathMetadata<?> metadata) {
        this(metadata, metadata.isRoot() ? INITS : PathInits.DEFAULT);
    }

    public QScopeEntry(PathMetadata<?> metadata, PathInits inits) {
        this(ScopeEntry.class, metadata, inits);
    }

    public QScopeEntry(Class<? extends ScopeEntry> type, PathMetadata<?> metadata, PathInits inits) {
        super(type, metadata, inits);
        // When the inits do not mark scope as initialized, the field stays null, so code must not
        // chain through it on such instances.
        this.scope = inits.isInitialized("scope") ? new QScopeImpl(forProperty("scope")) : null;
    }

}
