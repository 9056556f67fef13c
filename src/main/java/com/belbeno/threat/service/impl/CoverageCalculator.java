package com.belbeno.threat.service.impl;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * This class manages the sets of covered and uncovered assets to arrive at a
 * final list of total assets covered.
 *
 */
public class CoverageCalculator
{
    /**
     * Reset the internal sets to initial values.
     */
    public void initialize()
    {
        // Clears the sets in place. Sets returned earlier by the getters are copies and are
        // unaffected.
        m_allNonCovered.clear();
        m_allAssets.clear();
    }

    /**
     * A convenience method to add all of the assets in a single collection
     * to the 'all' set as covered assets. This is as if no exclusions from
     * the exclusions list need to be applied.
     *
     * @param covered the collection of assets to be added
     */
    public void addCoveredAssets(Collection<UUID> covered)
    {
        if (covered != null)
        {
            // These assets are still removed by getCoveredAssets if any call listed them as
            // non-covered.
            m_allAssets.addAll(covered);
        }
    }

    /**
     * An append method to add assets to the lists for a request. Every time you call this method,
     * a subsequent call to getCoveredAssets() will return the assets after applying the exclusions
     * from all collections of non-covered input.
     *
     * @param covered the collection of assets to be added to the 'all assets' list
     * @param nonCovered the collection of assets to be added to the 'all assets' list and the 'non covered' set
     */
    public void addAssetsToList(Collection<UUID> covered, Collection<UUID> nonCovered)
    {
        if (covered != null)
        {
            m_allAssets.addAll(covered);
        }

        if (nonCovered != null)
        {
            // Non-covered assets count toward the total as well, so getAllAssets includes them.
            m_allAssets.addAll(nonCovered);
            m_allNonCovered.addAll(nonCovered);
        }
    }

    /**
     * Return the resulting set of covered assets based on the assets added so far (all assets minus the non-covered)
     *
     * @return the combined set of all the assets added to the list, less those described as non-covered
     */
    public Set<UUID> getCoveredAssets()
    {
        // Exclusion is global and independent of call order. For example, covered {A,B} with
        // non-covered {B,C} gives all {A,B,C} and covered {A}. An asset listed as non-covered in
        // any call stays excluded until initialize.
        Set<UUID> allCovered = new HashSet<>(m_allAssets);                          // includes all covered and non-covered
        allCovered.removeAll(m_allNonCovered);                                      // removes the non-covered assets
        return allCovered;
    }

    /**
     *
     * @return the set of assets that were added to the non-covered list
     */
    public Set<UUID> getNonCoveredAssets()
    {
        return new HashSet<>(m_allNonCovered);
    }

    /**
     *
     * @return the set of all assets that were added to the list (both covered and non-covered)
     */
    public Set<UUID> getAllAssets()
    {
        return new HashSet<>(m_allAssets);
    }

    private Set<UUID> m_allNonCovered = new HashSet<>();
    private Set<UUID> m_allAssets = new HashSet<>();
}
