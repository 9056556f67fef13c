/*
 * The timestamp is fixed at construction in epoch milliseconds; Jackson writes it under timestamp
 * although the field is private.
 */
package com.belbeno.statistics;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Base of the statistics: stamps the time the statistic was made into its JSON.
 */
public abstract class TimeBasedStatistic implements IStatistic {

	@JsonProperty("timestamp")
	private final long m_timestamp = System.currentTimeMillis();

}
