/*
 * Querydsl query type for ProductStatistic, exposing its id, key and value as typed paths for
 * building predicates and projections. Queries either use the shared static instance or build one
 * with a chosen variable name, or from an existing path or its metadata.
 */
package com.belbeno.threat.model;

import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.EntityPathBase;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.StringPath;

/**
 * Query-DSL entity class.
 */
public class QProductStatistic extends EntityPathBase<ProductStatistic> {

	private static final long serialVersionUID = 1266119700L;

	/**
	 * This is the default query root, with the variable name "productStatistic".
	 */
	public static final QProductStatistic productStatistic = new QProductStatistic("productStatistic");

	/**
	 * Path names must match the entity's field names (id, key, value), not its column names.
	 */
	public final NumberPath<Long> id = createNumber("id", Long.class);

	public final StringPath key = createString("key");
	public final StringPath value = createString("value");

	public QProductStatistic(String variable) {
		super(ProductStatistic.class, PathMetadataFactory.forVariable(variable));
	}

	/**
	 * The type and metadata are copied from the given path, so the result can stand in for a
	 * subtype path.
	 */
	public QProductStatistic(Path<? extends ProductStatistic> path) {
		super(path.getType(), path.getMetadata());
	}

	public QProductStatistic(PathMetadata<?> metadata) {
		super(ProductStatistic.class, metadata);
	}
}
