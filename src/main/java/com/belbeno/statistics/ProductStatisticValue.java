/*
 * Wraps one non-null statistic so it can be turned into a JSON string with Jackson.
 */
package com.belbeno.statistics;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Objects;

public final class ProductStatisticValue {
	
	@JsonProperty("statistic")
	private IStatistic m_value;
	
	public ProductStatisticValue(IStatistic value) {
		Objects.requireNonNull(value, "The statistic value cannot be null");
		this.m_value = value;
	}
	
	/**
	 * Serializes only the wrapped statistic, so this call adds no "statistic" property to the
	 * output. A new ObjectMapper is created on every call.
	 */
	public String getJSONString() throws JsonProcessingException {
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.writeValueAsString(this.m_value);
	}

}
