/*
 * Querydsl query type for SecurityControlChangeEvent, a subtype of the entity modelled by QEvent.
 * Properties declared on the supertype are not created here. They are copied from the _super path,
 * so they share its metadata. eventTime, reason and the set of change items belong to this entity
 * itself, and the items are typed as QSecurityControlChangeEventItem, which links back to this
 * type.
 */
package com.belbeno.threat.model;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.DateTimePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.EnumPath;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.PathInits;
import com.mysema.query.types.path.SetPath;
import com.mysema.query.types.path.StringPath;
import com.belbeno.threat.service.IEvent;

/**
 * QSecurityControlChangeEvent is a Querydsl query type for SecurityControlChangeEvent
 */
public class QSecurityControlChangeEvent extends EntityPathBase<SecurityControlChangeEvent> {

    private static final long serialVersionUID = -450228800L;

    public static final QSecurityControlChangeEvent securityControlChangeEvent = new QSecurityControlChangeEvent("securityControlChangeEvent");

    /**
     * Must be declared before the inherited fields, because field initializers run in source order
     * and those fields read from it; a null here would fail construction. It is built on this same
     * path, so inherited properties resolve under this entity's variable.
     */
    public final QEvent _super = new QEvent(this);

    public final SetPath<SecurityControlChangeEventItem, QSecurityControlChangeEventItem> changeEventItemSet = this.<SecurityControlChangeEventItem, QSecurityControlChangeEventItem>createSet("changeEventItemSet", SecurityControlChangeEventItem.class, QSecurityControlChangeEventItem.class, PathInits.DIRECT2);

    /**
     * This entity's own eventTime path is separate from the inherited evTime; the two name
     * different properties.
     */
    public final DateTimePath<java.util.Date> eventTime = createDateTime("eventTime", java.util.Date.class);

    //inherited
    public final EnumPath<IEvent.Type> eventType = _super.eventType;

    //inherited
    public final DateTimePath<java.util.Date> evTime = _super.evTime;

    //inherited
    public final NumberPath<Long> id = _super.id;

    public final StringPath reason = createString("reason");

    //inherited
    public final StringPath userID = _super.userID;

    public QSecurityControlChangeEvent(String variable) {
        super(SecurityControlChangeEvent.class, PathMetadataFactory.forVariable(variable));
    }

    public QSecurityControlChangeEvent(Path<? extends SecurityControlChangeEvent> path) {
        super(path.getType(), path.getMetadata());
    }

    public QSecurityControlChangeEvent(PathMetadata<?> metadata) {
        super(SecurityControlChangeEvent.class, metadata);
    }

}
