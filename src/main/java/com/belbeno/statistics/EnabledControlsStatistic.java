/*
 * Holds the names of the enabled controls as a statistic, serialized under "controls". The
 * constructor rejects a null list and stores the caller's list reference itself.
 */
package com.belbeno.statistics;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;

public final class EnabledControlsStatistic extends TimeBasedStatistic {
	
	@JsonProperty("controls")
	private final List<String> m_enabledControls;
	
	public EnabledControlsStatistic(List<String> enabledControls) {
		Objects.requireNonNull(enabledControls, "The enabled controls list cannot be null");
		this.m_enabledControls = enabledControls;
	}
	
}
