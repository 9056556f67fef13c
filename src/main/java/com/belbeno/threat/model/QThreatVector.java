/*
 * Querydsl query type for ThreatVector, exposing id and name along with a threats set and a
 * securityControls set. QThreat and QSecurityControl each hold a threatVectors set, so a query can
 * join from a threat through its vectors to their security controls.
 */
package com.belbeno.threat.model;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.PathInits;
import com.mysema.query.types.path.SetPath;
import com.mysema.query.types.path.StringPath;

/**
 * QThreatVector is a Querydsl query type for ThreatVector
 */
public class QThreatVector extends EntityPathBase<ThreatVector> {

    private static final long serialVersionUID = 1653824624L;

    public static final QThreatVector threatVector = new QThreatVector("threatVector");

    public final NumberPath<Long> id = createNumber("id", Long.class);

    public final StringPath name = createString("name");

    /**
     * Elements are QSecurityControl paths, so after a join, conditions can be placed on control
     * fields such as enabled or weight.
     */
    public final SetPath<SecurityControl, QSecurityControl> securityControls = this.<SecurityControl, QSecurityControl>createSet("securityControls", SecurityControl.class, QSecurityControl.class, PathInits.DIRECT2);

    public final SetPath<Threat, QThreat> threats = this.<Threat, QThreat>createSet("threats", Threat.class, QThreat.class, PathInits.DIRECT2);

    public QThreatVector(String variable) {
        super(ThreatVector.class, PathMetadataFactory.forVariable(variable));
    }

    public QThreatVector(Path<? extends ThreatVector> path) {
        super(path.getType(), path.getMetadata());
    }

    public QThreatVector(PathMetadata<?> metadata) {
        super(ThreatVector.class, metadata);
    }

}
