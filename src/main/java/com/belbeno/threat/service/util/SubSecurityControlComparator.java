package com.belbeno.threat.service.util;

import com.belbeno.controls.dto.SecurityControlCoverage;

import java.util.Comparator;

/**
 * SubSecurityControlComparator - compares totalAssetsAssessed then positiveAssetsForControl
 */
public class SubSecurityControlComparator implements Comparator<SecurityControlCoverage>
{
    /**
     * Return the singleton comparator.
     *
     * @return The singleton comparator.
     */
    public static final SubSecurityControlComparator getInstance() {
        return ms_instance;
    }

    /**
     * Compares two sub security controls. The first method of comparison is the number
     * of assets that were assessed. If these numbers are equal, the comparator compares
     * the number of assets that had the control or configuration. Null entries sort last.
     *
     * @param scc1 The first sub security control.
     * @param scc2 The second sub security control.
     * @return 0 if both are null, otherwise an integer less than zero if scc1 precedes scc2 in the sort order;
     * 		   or an integer greater than 0 if scc2 precedes scc1 in the sort order.
     *
     */
    @Override
    public int compare(SecurityControlCoverage scc1, SecurityControlCoverage scc2)  {
        if (scc1 == null) {
            return (scc2 == null) ? 0 : 1;
        }

        if (scc2 == null) {
            return -1;
        }

        // Larger totals come first, so 10 assessed sorts before 4.
        if (scc1.getTotalAssetsAssessed() != scc2.getTotalAssetsAssessed()) {
            return (scc1.getTotalAssetsAssessed() > scc2.getTotalAssetsAssessed()) ? -1 : 1;
        }

        // Then larger positive counts come first; equal counts compare as 0.
        if (scc1.getPositiveAssetsForControl() != scc2.getPositiveAssetsForControl()) {
            return (scc1.getPositiveAssetsForControl() > scc2.getPositiveAssetsForControl()) ? -1 : 1;
        }
        return 0;
    }

    private SubSecurityControlComparator() { }
    /**
     * The comparator holds no state, so this one shared instance serves all callers.
     */
    private final static SubSecurityControlComparator ms_instance = new SubSecurityControlComparator();
}
