/*
 * Maps a coverage percentage onto four bands.
 */
package com.belbeno.threat.model;

public enum Coverage {
	POOR(1), SATISFACTORY(2), GOOD(3), UNKNOWN(4);
	
	protected int value;
	
	private Coverage(int value) {
		this.value = value;
	}
	
	/**
	 * Negative is UNKNOWN, below 50 is POOR, and below 75 is SATISFACTORY. Up to 100 is GOOD, and
	 * anything higher or NaN is UNKNOWN, so 75 gives GOOD.
	 */
	public static Coverage getCoverageForPercentage(double score) {
		if (score < 0) {
			return Coverage.UNKNOWN;
		}
		if (score < 50) {
			return Coverage.POOR;
		}
		if (score < 75) {
			return Coverage.SATISFACTORY;
		}
		if (score <= 100) {
			return Coverage.GOOD;
		}
		
		return Coverage.UNKNOWN;
	}
}
