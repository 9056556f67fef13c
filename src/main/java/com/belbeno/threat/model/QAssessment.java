/*
 * Querydsl query type for Assessment, giving typed paths to its assessing flag, assessment time,
 * group and id for type-checked predicates. The static assessment instance is the usual query
 * root.
 */
package com.belbeno.threat.model;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.BooleanPath;
import com.mysema.query.types.path.DateTimePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;

/**
 * QAssessment is a Querydsl query type for Assessment
 */
public class QAssessment extends EntityPathBase<Assessment> {

    private static final long serialVersionUID = 944878581L;

    public static final QAssessment assessment = new QAssessment("assessment");

    public final BooleanPath assessing = createBoolean("assessing");

    /**
     * As a date-time path it supports comparisons such as before and after on the stored time.
     */
    public final DateTimePath<java.util.Date> assessmentTime = createDateTime("assessmentTime", java.util.Date.class);

    public final NumberPath<Long> groupID = createNumber("groupID", Long.class);

    public final NumberPath<Long> id = createNumber("id", Long.class);

    public QAssessment(String variable) {
        super(Assessment.class, PathMetadataFactory.forVariable(variable));
    }

    @SuppressWarnings("all")
    public QAssessment(Path<? extends Assessment> path) {
        super((Class)path.getType(), path.getMetadata());
    }

    /**
     * The metadata constructor lets this path be made under a parent path, as with joins or nested
     * properties.
     */
    public QAssessment(PathMetadata<?> metadata) {
        super(Assessment.class, metadata);
    }

}
