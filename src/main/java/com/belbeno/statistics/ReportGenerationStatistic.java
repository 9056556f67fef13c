/*
 * Records which user generated a report, and its type and format. All three are required and
 * serialized as "user_id", "report_type" and "report_format".
 */
package com.belbeno.statistics;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class ReportGenerationStatistic extends TimeBasedStatistic {
	
	@JsonProperty("user_id")
	private final String m_userId;
	
	@JsonProperty("report_format")
	private final String m_reportFormat;
	
	@JsonProperty("report_type")
	private final String m_reportType;

	/**
	 * Parameters come in the order user, type, format, unlike the field order. requireNonNull
	 * returns its argument, so each line checks and assigns in one step.
	 */
	public ReportGenerationStatistic(String userId, String type, String format) {
		this.m_userId = Objects.requireNonNull(userId, "The user identifier cannot be null");
		this.m_reportType = Objects.requireNonNull(type, "The type of the report to be generated cannot be null");
		this.m_reportFormat = Objects.requireNonNull(format, "The format of the report to be generated cannot be null");
	}

}
