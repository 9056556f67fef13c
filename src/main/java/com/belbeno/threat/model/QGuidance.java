package com.belbeno.threat.model;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.PathInits;
import com.mysema.query.types.path.SetPath;
import com.mysema.query.types.path.StringPath;

import javax.annotation.Generated;

/**
 * QGuidance is a Querydsl query type for Guidance
 */
@Generated("com.mysema.query.codegen.EntitySerializer")
public class QGuidance extends EntityPathBase<Guidance> {

    private static final long serialVersionUID = -1753212597L;

    public static final QGuidance guidance = new QGuidance("guidance");

    public final SetPath<Configuration, QConfiguration> configurations = this.<Configuration, QConfiguration>createSet("configurations", Configuration.class, QConfiguration.class, PathInits.DIRECT2);

    public final SetPath<Guidance, QGuidance> dependencies = this.<Guidance, QGuidance>createSet("dependencies", Guidance.class, QGuidance.class, PathInits.DIRECT2);

    public final NumberPath<Long> id = createNumber("id", Long.class);

    public final StringPath name = createString("name");

    public QGuidance(String variable) {
        super(Guidance.class, PathMetadataFactory.forVariable(variable));
    }

    @SuppressWarnings("all")
    public QGuidance(Path<? extends Guidance> path) {
        super((Class)path.getType(), path.getMetadata());
    }

    public QGuidance(PathMetadata<?> metadata) {
        super(Guidance.class, metadata);
    }

}
