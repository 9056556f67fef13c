/*
 * Collects coverage samples into three parallel series (uncovered count, covered count, percent
 * covered), each point tagged with its sample date. It also tracks the running minimum and maximum
 * of the asset total and of the percentage. addPoint is the only mutator and must be called in
 * time order. The "last diff" getters compare the final two entries, so an out-of-order sample
 * would skew them.
 */
package com.belbeno.controls.dto;

import com.belbeno.threat.model.CoverageTrendPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoverageTrend {

    public void addPoint(CoverageTrendPoint ctp) {
        // Asset totals are cast to int, which truncates any fraction. The maximum starts at 0, so
        // it stays 0 until a positive total arrives.
        if(m_maxAssets < ctp.getCoverage().getTotal()) {
            m_maxAssets = (int) ctp.getCoverage().getTotal();
        }
        // A value of -1 means no sample has been seen yet, so the first point always sets the
        // minimum.
        if(m_minAssets == -1 || m_minAssets > ctp.getCoverage().getTotal()) {
            m_minAssets = (int) ctp.getCoverage().getTotal();
        }
        if(m_minPercentage == -1 || m_minPercentage > ctp.getCoverage().getPercentCovered()) {
            m_minPercentage = ctp.getCoverage().getPercentCovered();
        }
        if(m_maxPercentage < ctp.getCoverage().getPercentCovered()) {
            m_maxPercentage = ctp.getCoverage().getPercentCovered();
        }
        // The three series are appended together, so index i refers to the same sample in each
        // list.
        m_uncovered.add(new TrendPoint<>(ctp.getDate(), (int) ctp.getCoverage().getUncovered()));
        m_covered.add(new TrendPoint<>(ctp.getDate(), (int) ctp.getCoverage().getCovered()));
        m_percentage.add(new TrendPoint<>(ctp.getDate(), ctp.getCoverage().getPercentCovered()));
        // The guard skips building the date string and message when debug logging is off.
        if(ms_logger.isDebugEnabled()){
            ms_logger.debug("CoverageTrendAdded: " + (new SimpleDateFormat("yyyy-MM-dd | HH:mm:ss")).format(ctp.getDate())
                    + ", " + ctp.getCoverage());
        }
    }

    public List<TrendPoint<Integer>> getUncovered() {
        return m_uncovered;
    }

    public List<TrendPoint<Integer>> getCovered() {
        return m_covered;
    }

    public List<TrendPoint<Double>> getPercentage() {
        return m_percentage;
    }

    public Integer getMaxAssets() {
        return m_maxAssets;
    }

    public Integer getMinAssets() {
        // Turns the -1 placeholder into 0 when no point has been added.
        return m_minAssets < 0 ? 0 : m_minAssets;
    }

    public Double getMaxPercentage() {
        return m_maxPercentage;
    }

    public Double getMinPercentage() {
        return m_minPercentage < 0 ? 0 : m_minPercentage;
    }

    /**
     * The latest total minus the previous total, each computed as uncovered plus covered. For
     * example, 7+3 then 6+2 gives 10-8=2. With one point it returns that point's total, and with
     * none it returns 0.
     */
    public Integer getLastTotalAssetDiff() {
        int rval = 0;
        if (m_uncovered.size() > 0)
            rval = m_uncovered.get(m_uncovered.size() - 1).getValue() + m_covered.get(m_covered.size() - 1).getValue();
        if (m_uncovered.size() > 1)
            rval = rval - m_uncovered.get(m_uncovered.size() - 2).getValue() - m_covered.get(m_covered.size() - 2).getValue();

        return rval;
    }

    /**
     * The latest percentage minus the one before. With one point it returns that percentage, and
     * with none it returns 0.0.
     */
    public Double getLastPercentageDiff() {
        double rval = 0;
        if (m_percentage.size() > 0)
            rval = m_percentage.get(m_percentage.size() - 1).getValue();
        if (m_percentage.size() > 1)
            rval = rval - m_percentage.get(m_percentage.size() - 2).getValue();

        return rval;
    }

    private final List<TrendPoint<Integer>> m_uncovered = new ArrayList<>();
    private final List<TrendPoint<Integer>> m_covered = new ArrayList<>();
    private final List<TrendPoint<Double>> m_percentage = new ArrayList<>();
    private int m_maxAssets = 0;
    private int m_minAssets = -1;
    private double m_maxPercentage = 0;
    private double m_minPercentage = -1;
    private static Logger ms_logger = LoggerFactory.getLogger(CoverageTrend.class);
}
