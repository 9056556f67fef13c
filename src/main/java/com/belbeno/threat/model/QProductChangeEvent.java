package com.belbeno.threat.model;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.BooleanPath;
import com.mysema.query.types.path.DateTimePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.EnumPath;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.StringPath;
import com.belbeno.threat.service.IEvent;

import javax.annotation.Generated;

/**
 * QProductChangeEvent is a Querydsl query type for ProductChangeEvent
 */
@Generated("com.mysema.query.codegen.EntitySerializer")
public class QProductChangeEvent extends EntityPathBase<ProductChangeEvent> {

    private static final long serialVersionUID = -1775855986L;

    public static final QProductChangeEvent productChangeEvent = new QProductChangeEvent("productChangeEvent");

    public final QEvent _super = new QEvent(this);

    public final DateTimePath<java.util.Date> eventTime = createDateTime("eventTime", java.util.Date.class);

    // inherited
    public final EnumPath<IEvent.Type> eventType = _super.eventType;

    // inherited
    public final DateTimePath<java.util.Date> evTime = _super.evTime;

    // inherited
    public final NumberPath<Long> id = _super.id;

    public final BooleanPath impactsGrade = createBoolean("impactsGrade");

    public final StringPath notes = createString("notes");

    public final StringPath productVersion = createString("productVersion");

    // inherited
    public final StringPath userID = _super.userID;

    public QProductChangeEvent(String variable) {
        super(ProductChangeEvent.class, PathMetadataFactory.forVariable(variable));
    }

    @SuppressWarnings("all")
    public QProductChangeEvent(Path<? extends ProductChangeEvent> path) {
        super((Class)path.getType(), path.getMetadata());
    }

    public QProductChangeEvent(PathMetadata<?> metadata) {
        super(ProductChangeEvent.class, metadata);
    }

}
