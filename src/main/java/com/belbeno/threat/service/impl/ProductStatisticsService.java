/*
 * Stores product usage statistics and reports them. Each write inserts one row holding a key and a
 * JSON value. A read groups every stored row by key, turns each group into a JSON array string,
 * then adds a freshly computed list of enabled security control names. Purging deletes all stored
 * rows. Every method runs in a transaction on threatTransactionManagerFactory.
 */
package com.belbeno.threat.service.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.belbeno.statistics.EnabledControlsStatistic;
import com.belbeno.statistics.ProductStatisticKey;
import com.belbeno.statistics.ProductStatisticValue;
import com.belbeno.threat.model.ProductStatistic;
import com.belbeno.threat.model.SecurityControl;
import com.belbeno.threat.repository.ProductStatisticsRepository;
import com.belbeno.threat.repository.SecurityControlRepository;
import com.belbeno.threat.service.statistics.IProductStatisticsService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional("threatTransactionManagerFactory")
public class ProductStatisticsService implements IProductStatisticsService {

    @Autowired
    private ProductStatisticsRepository m_statisticsRepository;

    @Autowired
    private SecurityControlRepository m_securityControlRepository;

    @Override
    public void writeStatistic(ProductStatisticKey key, ProductStatisticValue value) {
        try {
            // Each call inserts a new row and never updates an earlier one.
            final ProductStatistic statistic = new ProductStatistic(key.getStringValue(), value.getJSONString());
            m_statisticsRepository.save(statistic);
        } catch (JsonProcessingException e) {
            ms_logger.error("Unable to save statistic", e);
        }
    }

    @Transactional(value = "threatTransactionManagerFactory", readOnly = true)
    @Override
    public Map<String, String> getStatistics() {
        final Map<String, String> statistics = new HashMap<>();
        final Map<String, List<String>> aggregatedStatistics = new HashMap<>();

        final ObjectMapper mapper = new ObjectMapper();

        // Rows that share a key are collected into one list in the order findAll returns them.
        for (ProductStatistic statistic : m_statisticsRepository.findAll()) {
            final String key = statistic.getKey();
            if (aggregatedStatistics.containsKey(key)) {
                aggregatedStatistics.get(key).add(statistic.getValue());
            } else {
                final List<String> valueList = new ArrayList<>();
                valueList.add(statistic.getValue());
                aggregatedStatistics.put(key, valueList);
            }
        }

        for (Map.Entry<String, List<String>> entry : aggregatedStatistics.entrySet()) {
            try {
                // Each stored value is already a JSON string, so it ends up quoted as a string
                // element. For example, rows ("a", "1") and ("a", "2") give "a" -> ["1","2"].
                statistics.put(entry.getKey(), mapper.writeValueAsString(entry.getValue()));
            } catch (JsonProcessingException e) {
                ms_logger.error("There was a problem serializing statistics", e);
            }
        }

        // This runs after the stored rows are added, so a stored entry under the enabled-controls
        // key is replaced by the live value.
        addEnabledControlsStatistics(statistics);

        return statistics;
    }

    @Override
    public void purgeStatistics() {
        m_statisticsRepository.deleteAll();
    }

    private void addEnabledControlsStatistics(Map<String, String> statistics) {
        final Collection<SecurityControl> enabledControls = m_securityControlRepository.findByEnabled(true);
        final List<String> enabledControlsByName = new ArrayList<>();

        // With no enabled controls, the enabled-controls key is left out of the result instead of
        // being set to an empty list.
        if (enabledControls == null || enabledControls.isEmpty()) {
            return;
        }

        for (SecurityControl control : enabledControls) {
            enabledControlsByName.add(control.getName());
        }

        EnabledControlsStatistic statisticsObject = new EnabledControlsStatistic(enabledControlsByName);
        ProductStatisticValue statisticValue = new ProductStatisticValue(statisticsObject);

        try {
            // Unlike the stored statistics, this entry is a single serialized object rather than
            // an array of values.
            statistics.put(ProductStatisticKey.ENABLED_CONTROLS.getStringValue(), statisticValue.getJSONString());
        } catch (JsonProcessingException e) {
            ms_logger.error("Unable to serialize enabled controls statistics.");
        }
    }

    private static final Logger ms_logger = LoggerFactory.getLogger(ProductStatisticsService.class);
}
