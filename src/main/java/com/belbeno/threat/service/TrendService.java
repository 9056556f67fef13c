/*
 * Returns trend points over a start-to-end date range. Coverage points are given for a scope
 * string. Grade points are given for a threat type, optionally narrowed by scope, or for a threat
 * vector name.
 */
package com.belbeno.threat.service;

import com.belbeno.threat.model.CoverageTrendPoint;
import com.belbeno.threat.model.GradeTrendPoint;
import com.belbeno.threat.model.IThreat;

import java.util.Date;
import java.util.List;

public interface TrendService {
    public List<CoverageTrendPoint> getCoverageTrends(String scope, Date startDate, Date endDate);
    public List<GradeTrendPoint> getThreatTrends(IThreat.Type threatType, Date startDate, Date endDate);
    public List<GradeTrendPoint> getThreatTrends(IThreat.Type threatType, String scope, Date startDate, Date endDate);
    public List<GradeTrendPoint> getThreatVectorTrends(String name, Date startDate, Date endDate);
}
