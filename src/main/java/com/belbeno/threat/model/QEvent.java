/*
 * Querydsl query type for the abstract Event base, with paths to the shared EVENT columns: type,
 * time, id and user. QProductChangeEvent reuses these through its _super instance.
 */
package com.belbeno.threat.model;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.DateTimePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.EnumPath;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.StringPath;
import com.belbeno.threat.service.IEvent;

/**
 * QEvent is a Querydsl query type for Event
 */
public class QEvent extends EntityPathBase<Event> {

    private static final long serialVersionUID = 1699037575L;

    public static final QEvent event = new QEvent("event");

    /**
     * The type is stored as the constant's name, and this path compares against IEvent.Type
     * values.
     */
    public final EnumPath<IEvent.Type> eventType = createEnum("eventType", IEvent.Type.class);

    /**
     * Named after the base field evTime; ProductChangeEvent's own eventTime column has a separate
     * path in its query type.
     */
    public final DateTimePath<java.util.Date> evTime = createDateTime("evTime", java.util.Date.class);

    public final NumberPath<Long> id = createNumber("id", Long.class);

    public final StringPath userID = createString("userID");

    public QEvent(String variable) {
        super(Event.class, PathMetadataFactory.forVariable(variable));
    }

    @SuppressWarnings("all")
    public QEvent(Path<? extends Event> path) {
        super((Class)path.getType(), path.getMetadata());
    }

    public QEvent(PathMetadata<?> metadata) {
        super(Event.class, metadata);
    }

}
