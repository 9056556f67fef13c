package com.belbeno.threat.model;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.ComparablePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;

import javax.annotation.Generated;

/**
 * QFindingsGroup is a Querydsl query type for FindingsGroup
 */
@Generated("com.mysema.query.codegen.EntitySerializer")
public class QFindingsGroup extends EntityPathBase<FindingsGroup> {

    private static final long serialVersionUID = 1895954562L;

    public static final QFindingsGroup findingsGroup = new QFindingsGroup("findingsGroup");

    public final ComparablePath<java.util.UUID> assetID = createComparable("assetID", java.util.UUID.class);

    public final NumberPath<Long> findingsID = createNumber("findingsID", Long.class);

    public final NumberPath<Long> groupID = createNumber("groupID", Long.class);

    public final NumberPath<Long> id = createNumber("id", Long.class);

    public QFindingsGroup(String variable) {
        super(FindingsGroup.class, PathMetadataFactory.forVariable(variable));
    }

    @SuppressWarnings("all")
    public QFindingsGroup(Path<? extends FindingsGroup> path) {
        super((Class)path.getType(), path.getMetadata());
    }

    public QFindingsGroup(PathMetadata<?> metadata) {
        super(FindingsGroup.class, metadata);
    }

}
