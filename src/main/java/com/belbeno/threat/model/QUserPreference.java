/*
 * Querydsl query type for UserPreference, with id, userName, preferenceName and preferenceValue
 * paths. All are flat properties, so no PathInits handling is needed and the constructors pass
 * directly to EntityPathBase.
 */
package com.belbeno.threat.model;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.StringPath;

/**
 * QUserPreference is a Querydsl query type for UserPreference
 */
public class QUserPreference extends EntityPathBase<UserPreference> {

    private static final long serialVersionUID = 1161572025L;

    public static final QUserPreference userPreference = new QUserPreference("userPreference");

    public final NumberPath<Long> id = createNumber("id", Long.class);

    public final StringPath preferenceName = createString("preferenceName");

    public final StringPath preferenceValue = createString("preferenceValue");

    /**
     * Combined with preferenceName, this lets a query pick one user's value for a named preference
     * by matching userName to the user and preferenceName to the key.
     */
    public final StringPath userName = createString("userName");

    public QUserPreference(String variable) {
        super(UserPreference.class, PathMetadataFactory.forVariable(variable));
    }

    public QUserPreference(Path<? extends UserPreference> path) {
        super(path.getType(), path.getMetadata());
    }

    public QUserPreference(PathMetadata<?> metadata) {
        super(UserPreference.class, metadata);
    }

}
