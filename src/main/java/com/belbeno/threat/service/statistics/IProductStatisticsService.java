package com.belbeno.threat.service.statistics;

import com.belbeno.statistics.ProductStatisticKey;
import com.belbeno.statistics.ProductStatisticValue;

import java.util.Map;

/**
 * An API to write, read and purge product statistics.
 *
 */
public interface IProductStatisticsService {
    void writeStatistic(ProductStatisticKey key, ProductStatisticValue value);
    /**
     * Returns the stored statistics with both keys and values as strings.
     */
    Map<String, String> getStatistics();
    void purgeStatistics();
}
