/*
 * Querydsl query type for SiteChangeEvent, another subtype of the entity modelled by QEvent. The
 * supertype's paths are taken from _super, which is built on this same path. enabledSites,
 * eventTime and reason are created here. enabledSites is a single string path, so queries compare
 * it as text rather than as a collection.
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
 * QSiteChangeEvent is a Querydsl query type for SiteChangeEvent
 */
public class QSiteChangeEvent extends EntityPathBase<SiteChangeEvent> {

    private static final long serialVersionUID = -1762964048L;

    public static final QSiteChangeEvent siteChangeEvent = new QSiteChangeEvent("siteChangeEvent");

    /**
     * Must stay above the inherited fields, because initializers run in source order and those
     * fields read from it.
     */
    public final QEvent _super = new QEvent(this);

    public final StringPath enabledSites = createString("enabledSites");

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

    public QSiteChangeEvent(String variable) {
        super(SiteChangeEvent.class, PathMetadataFactory.forVariable(variable));
    }

    public QSiteChangeEvent(Path<? extends SiteChangeEvent> path) {
        super(path.getType(), path.getMetadata());
    }

    public QSiteChangeEvent(PathMetadata<?> metadata) {
        super(SiteChangeEvent.class, metadata);
    }

}
