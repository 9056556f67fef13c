/*
 * Querydsl query type for the SecurityControl entity, giving typed paths for its identity, name,
 * enabled flag and float weight, plus its configuration and threat-vector sets. The static
 * instance serves as a default root variable. The other constructors wrap metadata from an
 * existing path, as QSecurityControlChangeEventItem does for its securityControl reference.
 */
package com.belbeno.threat.model;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.BooleanPath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.PathInits;
import com.mysema.query.types.path.SetPath;
import com.mysema.query.types.path.StringPath;

/**
 * QSecurityControl is a Querydsl query type for SecurityControl
 */
public class QSecurityControl extends EntityPathBase<SecurityControl> {

    private static final long serialVersionUID = 416524458L;

    /**
     * Shared root instance with the variable name securityControl, for queries that need only one
     * alias for this entity.
     */
    public static final QSecurityControl securityControl = new QSecurityControl("securityControl");

    public final SetPath<Configuration, QConfiguration> configurations = this.<Configuration, QConfiguration>createSet("configurations", Configuration.class, QConfiguration.class, PathInits.DIRECT2);

    public final BooleanPath enabled = createBoolean("enabled");

    public final NumberPath<Long> id = createNumber("id", Long.class);

    public final StringPath name = createString("name");

    /**
     * Element paths of this set are QThreatVector instances, which in turn expose a
     * securityControls set pointing back to this type.
     */
    public final SetPath<ThreatVector, QThreatVector> threatVectors = this.<ThreatVector, QThreatVector>createSet("threatVectors", ThreatVector.class, QThreatVector.class, PathInits.DIRECT2);

    public final NumberPath<Float> weight = createNumber("weight", Float.class);

    public QSecurityControl(String variable) {
        super(SecurityControl.class, PathMetadataFactory.forVariable(variable));
    }

    public QSecurityControl(Path<? extends SecurityControl> path) {
        super(path.getType(), path.getMetadata());
    }

    public QSecurityControl(PathMetadata<?> metadata) {
        super(SecurityControl.class, metadata);
    }

}
