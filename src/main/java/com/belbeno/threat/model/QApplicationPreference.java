/*
 * Querydsl query type for ApplicationPreference: its public fields are typed paths to the entity's
 * id, name and value properties, used to build type-checked query predicates. The static instance
 * serves as the default root, with its variable name as the query alias.
 */
package com.belbeno.threat.model;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.StringPath;

/**
 * QApplicationPreference is a Querydsl query type for ApplicationPreference
 */
public class QApplicationPreference extends EntityPathBase<ApplicationPreference> {

    private static final long serialVersionUID = -3305672L;

    public static final QApplicationPreference applicationPreference = new QApplicationPreference("applicationPreference");

    public final NumberPath<Long> id = createNumber("id", Long.class);

    public final StringPath name = createString("name");

    public final StringPath value = createString("value");

    /**
     * Root path named by the variable, as the static instance does with "applicationPreference".
     */
    public QApplicationPreference(String variable) {
        super(ApplicationPreference.class, PathMetadataFactory.forVariable(variable));
    }

    @SuppressWarnings("all")
    public QApplicationPreference(Path<? extends ApplicationPreference> path) {
        // Reuses another path's type and metadata; the raw Class cast is why warnings are
        // suppressed.
        super((Class)path.getType(), path.getMetadata());
    }

    public QApplicationPreference(PathMetadata<?> metadata) {
        super(ApplicationPreference.class, metadata);
    }

}
