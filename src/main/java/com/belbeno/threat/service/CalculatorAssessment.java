package com.belbeno.threat.service;

/**
 * Represents an assessment from the calculation service.  Assessments have scores,
 * the number of assets that were passed into the computation, and the number of
 * assets that claim prevention.
 *
 * All instances of this class are immutable.
 *
 */
public class CalculatorAssessment {

    /**
     * Null or NaN scores are stored as 0.0, so getScore never returns null or NaN.
     */
    public CalculatorAssessment(Double score, long totalAssets, long coveredAssets) {
        this.score = (score == null) || score.isNaN() ? 0.0D : score;
        this.totalAssets = totalAssets;
        this.coveredAssets = coveredAssets;
        // The product is taken in long arithmetic and then divided as a double, e.g. 3 covered of
        // 4 gives 300 / 4 = 75.0. A total of zero gives 0 instead of dividing by zero.
        this.coveredPercentage = totalAssets > 0 ? (double) (coveredAssets * 100) / totalAssets : 0;
    }

    /**
     * @return The calculated score, as a double; 0.0 if none was given.
     */
    public Double getScore() {
        return score;
    }

    /**
     * @return The total number of assets that were considered during the calculation
     * of this assessment.
     */
    public long getTotalAssets() {
        return totalAssets;
    }

    /**
     * @return the number of assets that have preventative measures during
     * the calculation of this assessment
     */
    public long getCoveredAssets() {
        return coveredAssets;
    }

    /**
     * @return A percentage representing the level of coverage
     */
    public double getCoveredPercentage() {
        return coveredPercentage;
    }

    /**
     * All counts are zero, so its percentage is 0 through the zero-total branch.
     */
    public static final CalculatorAssessment EMPTY_ASSESSMENT = new CalculatorAssessment(0D, 0, 0);

    private final Double score;
    private final long totalAssets;
    private final long coveredAssets;
    private final double coveredPercentage;
}
