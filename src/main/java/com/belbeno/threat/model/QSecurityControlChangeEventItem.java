/*
 * Querydsl query type for SecurityControlChangeEventItem, exposing its scalar properties plus
 * references to a SecurityControl and to its parent SecurityControlChangeEvent. All constructors
 * end in the three-argument one, which builds each reference path only if the supplied PathInits
 * marks it as initialized. A root instance uses DIRECT2, so both references exist, while an
 * instance reached as a child path uses DEFAULT.
 */
package com.belbeno.threat.model;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.EnumPath;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.PathInits;
import com.mysema.query.types.path.StringPath;

/**
 * QSecurityControlChangeEventItem is a Querydsl query type for SecurityControlChangeEventItem
 */
public class QSecurityControlChangeEventItem extends EntityPathBase<SecurityControlChangeEventItem> {

    private static final long serialVersionUID = 34610419L;

    /**
     * Initialization applied to root instances, including the static one below, so their reference
     * paths are created.
     */
    private static final PathInits INITS = PathInits.DIRECT2;

    public static final QSecurityControlChangeEventItem securityControlChangeEventItem = new QSecurityControlChangeEventItem("securityControlChangeEventItem");

    public final EnumPath<com.belbeno.threat.service.util.ISecurityControlChangeEventItem.Action> action = createEnum("action", com.belbeno.threat.service.util.ISecurityControlChangeEventItem.Action.class);

    public final NumberPath<Long> id = createNumber("id", Long.class);

    public final QSecurityControl securityControl;

    public final QSecurityControlChangeEvent securityControlChangeEvent;

    public final StringPath securityControlName = createString("securityControlName");

    public QSecurityControlChangeEventItem(String variable) {
        this(SecurityControlChangeEventItem.class, PathMetadataFactory.forVariable(variable), INITS);
    }

    public QSecurityControlChangeEventItem(Path<? extends SecurityControlChangeEventItem> path) {
        // The given path's own type is kept, so a path to a subtype stays typed as that subtype.
        this(path.getType(), path.getMetadata(), path.getMetadata().isRoot() ? INITS : PathInits.DEFAULT);
    }

    public QSecurityControlChangeEventItem(PathMetadata<?> metadata) {
        this(metadata, metadata.isRoot() ? INITS : PathInits.DEFAULT);
    }

    public QSecurityControlChangeEventItem(PathMetadata<?> metadata, PathInits inits) {
        this(SecurityControlChangeEventItem.class, metadata, inits);
    }

    public QSecurityControlChangeEventItem(Class<? extends SecurityControlChangeEventItem> type, PathMetadata<?> metadata, PathInits inits) {
        super(type, metadata, inits);
        // Built with forProperty, so the control's properties are navigated from this item. It is
        // null when not initialized.
        this.securityControl = inits.isInitialized("securityControl") ? new QSecurityControl(forProperty("securityControl")) : null;
        // The parent-event reference follows the same rule: it is null unless initialized, so
        // guard before chaining through it.
        this.securityControlChangeEvent = inits.isInitialized("securityControlChangeEvent") ? new QSecurityControlChangeEvent(forProperty("securityControlChangeEvent")) : null;
    }

}
