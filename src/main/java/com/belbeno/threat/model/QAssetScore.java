/*
 * Querydsl query type for AssetScore with typed paths to the asset UUID, the record id and the
 * risk score; the static assetScore instance is the default root.
 */
package com.belbeno.threat.model;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.ComparablePath;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;

/**
 * QAssetScore is a Querydsl query type for AssetScore
 */
public class QAssetScore extends EntityPathBase<AssetScore> {

    private static final long serialVersionUID = 943666869L;

    public static final QAssetScore assetScore = new QAssetScore("assetScore");

    /**
     * UUID has no number or string path type, so it is a comparable path, allowing equality and
     * ordering.
     */
    public final ComparablePath<java.util.UUID> assetUuid = createComparable("assetUuid", java.util.UUID.class);

    public final NumberPath<Long> id = createNumber("id", Long.class);

    /**
     * Double numeric path, so predicates such as gt or between compare risk scores.
     */
    public final NumberPath<Double> riskScore = createNumber("riskScore", Double.class);

    public QAssetScore(String variable) {
        super(AssetScore.class, PathMetadataFactory.forVariable(variable));
    }

    @SuppressWarnings("all")
    public QAssetScore(Path<? extends AssetScore> path) {
        super((Class)path.getType(), path.getMetadata());
    }

    public QAssetScore(PathMetadata<?> metadata) {
        super(AssetScore.class, metadata);
    }

}
