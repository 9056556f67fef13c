/*
 * Querydsl query type for the Threat entity, with id and name paths and a threatVectors set whose
 * elements are QThreatVector paths. QThreatVector holds a threats set in return, so queries can
 * join in either direction between the two entities.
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
 * QThreat is a Querydsl query type for Threat
 */
public class QThreat extends EntityPathBase<Threat> {

    private static final long serialVersionUID = 1547443405L;

    /**
     * Default root alias, named threat.
     */
    public static final QThreat threat = new QThreat("threat");

    public final NumberPath<Long> id = createNumber("id", Long.class);

    public final StringPath name = createString("name");

    /**
     * DIRECT2 sets how deeply each element path created from this set is initialized.
     */
    public final SetPath<ThreatVector, QThreatVector> threatVectors = this.<ThreatVector, QThreatVector>createSet("threatVectors", ThreatVector.class, QThreatVector.class, PathInits.DIRECT2);

    public QThreat(String variable) {
        super(Threat.class, PathMetadataFactory.forVariable(variable));
    }

    public QThreat(Path<? extends Threat> path) {
        super(path.getType(), path.getMetadata());
    }

    public QThreat(PathMetadata<?> metadata) {
        super(Threat.class, metadata);
    }

}
