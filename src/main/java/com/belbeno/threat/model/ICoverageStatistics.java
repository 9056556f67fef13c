/*
 * Reports a total count, a covered count and a percentage.
 */
package com.belbeno.threat.model;

public interface ICoverageStatistics {
	public int getTotalCount();
	
	public int getCoverageCount();
	
	public double getCoveragePercentage();
}
