/*
 * Querydsl query type for ConfigurationFinding with typed paths to its properties, used to filter
 * and sort findings by asset, configuration name, findings set and state. The static
 * configurationFinding instance is the default root.
 */
package com.belbeno.threat.model;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.ComparablePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.StringPath;

/**
 * QConfigurationFinding is a Querydsl query type for ConfigurationFinding
 */
public class QConfigurationFinding extends EntityPathBase<ConfigurationFinding> {

    private static final long serialVersionUID = 1373058854L;

    public static final QConfigurationFinding configurationFinding = new QConfigurationFinding("configurationFinding");

    public final ComparablePath<java.util.UUID> assetID = createComparable("assetID", java.util.UUID.class);

    public final StringPath configurationName = createString("configurationName");

    public final NumberPath<Long> findingsID = createNumber("findingsID", Long.class);

    /**
     * ID follows the getID() getter while id follows the field; getID() returns that same field.
     */
    public final NumberPath<Long> ID = createNumber("ID", Long.class);

    public final NumberPath<Long> id = createNumber("id", Long.class);

    public final StringPath reasonData = createString("reasonData");

    /**
     * There is no path for the state, which the entity derives from this text; queries match the
     * stored text, the ConfigurationStates constant name written by setState.
     */
    public final StringPath stateValue = createString("stateValue");

    public QConfigurationFinding(String variable) {
        super(ConfigurationFinding.class, PathMetadataFactory.forVariable(variable));
    }

    @SuppressWarnings("all")
    public QConfigurationFinding(Path<? extends ConfigurationFinding> path) {
        super((Class)path.getType(), path.getMetadata());
    }

    public QConfigurationFinding(PathMetadata<?> metadata) {
        super(ConfigurationFinding.class, metadata);
    }

}
