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
 * QConfiguration is a Querydsl query type for Configuration
 */
@Generated("com.mysema.query.codegen.EntitySerializer")
public class QConfiguration extends EntityPathBase<Configuration> {

    private static final long serialVersionUID = 1230485732L;

    public static final QConfiguration configuration = new QConfiguration("configuration");

    public final SetPath<Guidance, QGuidance> guidance = this.<Guidance, QGuidance>createSet("guidance", Guidance.class, QGuidance.class, PathInits.DIRECT2);

    public final NumberPath<Long> id = createNumber("id", Long.class);

    public final StringPath name = createString("name");

    public final SetPath<SecurityControl, QSecurityControl> securityControls = this.<SecurityControl, QSecurityControl>createSet("securityControls", SecurityControl.class, QSecurityControl.class, PathInits.DIRECT2);

    public final NumberPath<Float> weight = createNumber("weight", Float.class);

    public QConfiguration(String variable) {
        super(Configuration.class, PathMetadataFactory.forVariable(variable));
    }

    @SuppressWarnings("all")
    public QConfiguration(Path<? extends Configuration> path) {
        super((Class)path.getType(), path.getMetadata());
    }

    public QConfiguration(PathMetadata<?> metadata) {
        super(Configuration.class, metadata);
    }

}
