/*
 * Grades risk scores from 0 to 10, where lower scores mean higher risk. It also converts each risk
 * level back to the top of its band.
 */
package com.belbeno.threat.model;

public enum Risk {
	HIGH(1), MEDIUM(2), LOW(3), UNKNOWN(4);

	protected int value;
	public final static double unknownGrade = 0;
	public final static double maxHighGrade = 4;
	public final static double maxMediumGrade = 7;
	public final static double maxLowGrade = 10;

	private Risk(int value) {
		this.value = value;
	}
	
	/**
	 * Negative scores give UNKNOWN, below 4 HIGH, and below 7 MEDIUM. Up to 10 gives LOW, and
	 * above 10 or NaN gives UNKNOWN, so 4.0 gives MEDIUM.
	 */
	public static Risk getRiskForScore(double score) {
		if (score < 0) {
			return Risk.UNKNOWN;
		}

		if (score < maxHighGrade) {
			return Risk.HIGH;
		}

		if (score < maxMediumGrade) {
			return Risk.MEDIUM;
		}

		if (score <= maxLowGrade) {
			return Risk.LOW;
		}

		return Risk.UNKNOWN;
	}
	
	/**
	 * HIGH, MEDIUM and LOW give 4, 7 and 10, UNKNOWN gives 0, and null gives -1.
	 */
	public static double getScoreForRisk(Risk risk) {
		
		if (risk == Risk.HIGH) {
			return maxHighGrade;
		}

		if (risk == Risk.MEDIUM) {
			return maxMediumGrade;
		}

		if (risk == Risk.LOW) {
			return maxLowGrade;
		}
		
		if (risk == Risk.UNKNOWN) {
			return unknownGrade;
		}

		return -1;
	}


	/**
	 * A Double argument selects this overload. Null becomes UNKNOWN; any other value is unboxed
	 * and graded by the primitive version.
	 */
	public static Risk getRiskForScore(Double score) {
		if (score != null) {
			return getRiskForScore(score.doubleValue());
		}
		return Risk.UNKNOWN;
	}
	

}
