/*
 * Lists three product statistic kinds, each bound to a fixed dotted key string that getStringValue
 * returns unchanged.
 */
package com.belbeno.statistics;

public enum ProductStatisticKey {
	
	USER_LOGIN("controls.insight.user.login"),
	ENABLED_CONTROLS("controls.insight.enabled.controls"),
	GENERATED_REPORT("controls.insight.report.generation");
	
	private final String m_stringValue;
	
	private ProductStatisticKey(String stringValue) {
		this.m_stringValue = stringValue;
	}
	
	public String getStringValue() {
		return this.m_stringValue;
	}

}
