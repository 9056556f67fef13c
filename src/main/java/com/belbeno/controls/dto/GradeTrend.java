package com.belbeno.controls.dto;

import com.belbeno.threat.model.GradeTrendPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers usable data for the trend graph of a threat vector or organization threat trend.
 */
public class GradeTrend {
    /**
     * Add an additional trend point
     */
    public void addPoint(GradeTrendPoint gtp) {
        //  For Assets
        if (m_maxAssets < gtp.getCoverage().getTotal()) {
            // Totals are kept as int in the max and min fields, while the asset trend point keeps
            // the full value.
            m_maxAssets = (int) gtp.getCoverage().getTotal();
        }
        // -1 marks that no point has been added yet, so the first point always sets the minimum.
        if (m_minAssets == -1 || m_minAssets > gtp.getCoverage().getTotal()) {
            m_minAssets = (int) gtp.getCoverage().getTotal();
        }
        m_assets.add(new TrendPoint<>(gtp.getDate(), gtp.getCoverage().getTotal()));
        //  For Grades
        m_grades.add(new TrendPoint<>(gtp.getDate(), gtp.getGrade()));
    }

    /**
     * Get the trend of the asset count
     */
    public List<TrendPoint<Long>> getAssets() {
        // Returns the live list, not a copy; changes by the caller alter this trend.
        return m_assets;
    }

    /**
     * Get the trend of the grade points
     */
    public List<TrendPoint<Double>> getGrades() {
        return m_grades;
    }

    /**
     * Get the largest asset count over all added data points
     */
    public Integer getMaxAssets() {
        return m_maxAssets;
    }

    /**
     * Get the smallest asset count over all added data points, or 0 if none were added
     */
    public Integer getMinAssets() {
        // Before any point is added the -1 marker is reported as 0.
        return m_minAssets < 0 ? 0 : m_minAssets;
    }

    /**
     * Starts at 0, so an empty trend reports a maximum of 0.
     */
    private int m_maxAssets = 0;
    private int m_minAssets = -1;
    private final List<TrendPoint<Long>> m_assets = new ArrayList<>();
    private final List<TrendPoint<Double>> m_grades = new ArrayList<>();
}
