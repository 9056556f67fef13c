/*
 * A mutable holder for four asset counts: low, medium and high risk, plus a total. The counts are
 * set through the constructor or the setters and read back through the getters.
 */
package com.belbeno.controls.dto;

public class AssetRiskSummary {

    private long lowRiskAssetCount;
    private long mediumRiskAssetCount;
    private long highRiskAssetCount;
    private long totalAssetCount;
    
	public long getHighRiskAssetCount() {
		return highRiskAssetCount;
	}
	public void setHighRiskAssetCount(long highRiskAssetCount) {
		this.highRiskAssetCount = highRiskAssetCount;
	}
	public long getMediumRiskAssetCount() {
		return mediumRiskAssetCount;
	}
	public void setMediumRiskAssetCount(long mediumRiskAssetCount) {
		this.mediumRiskAssetCount = mediumRiskAssetCount;
	}
	public long getLowRiskAssetCount() {
		return lowRiskAssetCount;
	}
	public void setLowRiskAssetCount(long lowRiskAssetCount) {
		this.lowRiskAssetCount = lowRiskAssetCount;
	}
	public long getTotalAssetCount() {
		return totalAssetCount;
	}
	public void setTotalAssetCount(long totalAssetCount) {
		this.totalAssetCount = totalAssetCount;
	}	
	
	/**
	 * Stores each argument as given. The total is not computed from or checked against the three
	 * risk counts, so callers must keep them consistent.
	 */
	public AssetRiskSummary(long lowRiskAssetCount, long mediumRiskAssetCount, long highRiskAssetCount,
			long totalAssetCount) {
		super();
		this.lowRiskAssetCount = lowRiskAssetCount;
		this.mediumRiskAssetCount = mediumRiskAssetCount;
		this.highRiskAssetCount = highRiskAssetCount;
		this.totalAssetCount = totalAssetCount;
	}

}
