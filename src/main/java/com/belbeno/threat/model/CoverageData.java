/*
 * Immutable coverage counts plus a percentage, with value equality over all three fields.
 */
package com.belbeno.threat.model;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CoverageData {
	private final long m_covered;
	private final long m_total;
	/**
	 * Stored as given and never derived from covered and total, so callers must keep them
	 * consistent.
	 */
	private final double m_percent;
	public CoverageData(long covered, long total, double percentCovered) {
		this.m_covered = covered;
		this.m_total = total;
		this.m_percent = percentCovered;
	}
	
	public long getCovered() {
		return this.m_covered;
	}
	
	/**
	 * Derived rather than stored, so 7 covered of 10 gives 3. Nothing bounds covered by total, so
	 * the result is negative when covered is larger.
	 */
	public long getUncovered() {
		return this.m_total - this.m_covered;
	}
	
	public double getPercentCovered() {
		return this.m_percent;
	}
	
	public long getTotal() {
		return this.m_total;
	}
	
	@Override
	public boolean equals(Object toCompare) {
		// Compares the percent with plain ==, and uses the same three fields that hashCode
		// combines, keeping the two consistent.
		if (toCompare instanceof CoverageData) {
			return m_total == ((CoverageData) toCompare).m_total && 
			m_covered == ((CoverageData) toCompare).m_covered && 
			m_percent == ((CoverageData) toCompare).m_percent; 
		}
		return false;
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(m_total).append(m_covered).append(m_percent).hashCode();
	}
	
	@Override
	public String toString() {
		return new StringBuilder("Coverage: cov:").append(getCovered()).append(", uncov:").append(getUncovered()).append(", tot: ").append(getTotal()).append(", pct: ").append(getPercentCovered()).append("%.").toString();
	}
}
