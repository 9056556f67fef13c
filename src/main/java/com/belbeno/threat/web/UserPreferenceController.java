/*
 * Spring MVC endpoints under /preferences/filter_selection read and update the user's filter
 * preferences and the application-wide set of selected sites. Site listings merge site summaries
 * from the summary service with the stored selected site IDs, and mark each site as selected or
 * not. An empty stored selection means all sites are imported, so every site counts as selected.
 * When a client sorts by "selected", all sites are fetched and the requested page is sorted and
 * sliced in memory. Both update endpoints throw if the result would leave no site selected.
 * SelectionBasedPage and SelectionSet are the shapes returned to the client.
 */
package com.belbeno.threat.web;

import com.belbeno.controls.dto.Filter;
import com.belbeno.controls.dto.FilterSet;
import com.belbeno.controls.dto.SiteSelections;
import com.belbeno.nexpose.domain.SiteSummary;
import com.belbeno.nexpose.spi.ISiteSummaryService;
import com.belbeno.nexpose.spi.SiteSummaryServiceException;
import com.belbeno.threat.service.IApplicationPreferenceService;
import com.belbeno.threat.service.IUserPreferenceService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Handlers keep no state of their own; everything they read or change goes through the three
 * injected services declared at the end of the class.
 */
@Controller
@RequestMapping(value = "/preferences/filter_selection")
public class UserPreferenceController
{

    /**
     * The reset must run before findAllFilters, so the response shows the filters as they are
     * after the reset and not the earlier ones.
     */
    @RequestMapping(value = "/reset", method = RequestMethod.GET)
    @ResponseBody
    public SelectionSet resetSelections() throws SiteSummaryServiceException
    {
        m_userPreferenceService.resetToDefault();
        return findAllFilters();
    }

    /**
     * Returns the list of available sites with current selection state.
     *
     * @param pageable the page definition
     * @return the list of selections and with current selection state
     */
    @RequestMapping(value = "sites", method = RequestMethod.GET)
    @ResponseBody
    public SelectionBasedPage findAllSites(Pageable pageable) throws SiteSummaryServiceException
    {

        // With no paging given, one page holding every site is requested, sorted by name.
        if (pageable == null)
        {
            pageable = new PageRequest(0, Integer.MAX_VALUE, DEFAULT_SORT);
        }

        // A request without a sort keeps its page number and size but falls back to name order.
        if (pageable.getSort() == null)
        {
            pageable = new PageRequest(pageable.getPageNumber(), pageable.getPageSize(), DEFAULT_SORT);
        }


        // Selection state is not stored with the site summaries; it is computed below. So a sort
        // on "selected" fetches every site by name, and the page is cut out later. For example,
        // page 2 of size 10 fetches all sites and then keeps the items at offsets 20 to 29.
        Pageable temp = pageable;
        Sort.Order selectedSortOrder = pageable.getSort().getOrderFor(SELECTED_SORT_PROPERTY);
        if (selectedSortOrder != null)
        {
            temp = new PageRequest(0, Integer.MAX_VALUE, DEFAULT_SORT);
        }

        Page<SiteSummary> summaryPage = m_summaryService.findAll(temp);
        Set<Integer> selectionIds = m_applicationPreferenceService.findSelectedSiteIds();
        // No stored IDs means import all, so each site is shown as selected.
        boolean importAll = selectionIds.isEmpty();
        List<SiteSummary> summaryList = summaryPage.getContent();
        List<Filter> selectionList = new ArrayList<Filter>(summaryList.size());

        // In import-all mode the selection count equals the total site count; otherwise it starts
        // at zero and is counted below.
        long validSelectionSize = importAll ? summaryPage.getTotalElements() : 0;
        for (SiteSummary summary : summaryList)
        {
            Filter selection = new Filter(summary.getId(), summary.getName());
            selection.setSelected(importAll || selectionIds.contains(summary.getId()));
            selectionList.add(selection);
        }

        // Only stored IDs that still match an existing site are counted, so IDs of deleted sites
        // do not inflate the total. The all-sites page from the selected-sort path is reused;
        // otherwise all sites are fetched once more.
        if (!importAll)
        {
            Page<SiteSummary> tempPage = summaryPage;
            if (selectedSortOrder == null)
            {
                //Go with the new temp page if already not retrieved.
                tempPage = m_summaryService.findAll(new PageRequest(0, Integer.MAX_VALUE, DEFAULT_SORT));
            }


            for (SiteSummary summary : tempPage)
            {
                if (selectionIds.contains(summary.getId()))
                {
                    validSelectionSize++;
                }
            }
        }

        // Slicing happens only on the in-memory path; otherwise the summary service has already
        // returned just the requested page.
        if (selectedSortOrder != null)
        {
            selectionList = getSortedSelectionPage(selectionList, pageable.getOffset(),
                                                   pageable.getPageSize(),
                                                   selectedSortOrder.getDirection());

        }

        // The client's own pageable is passed, not temp, so the page number and size match the
        // request even when every site was fetched.
        return new SelectionBasedPage(selectionList, pageable, summaryPage.getTotalElements(), validSelectionSize, importAll);
    }

    /**
     * Only the site select-all flag is copied; the builder leaves the other select-all flags
     * false.
     */
    @RequestMapping(value = "filters", method = RequestMethod.GET)
    @ResponseBody
    public SelectionSet findAllFilters() throws SiteSummaryServiceException
    {

        FilterSet userFilters = m_userPreferenceService.getFilters();
        return new SelectionSet.SelectSetBuilder().selectAllSiteFilter(userFilters.isSelectAllSiteFilter()).siteFilter(userFilters.getSiteFilter())
                .assetGroupTagFilter(userFilters.getAssetGroupTagFilter())
                .customTagFilter(userFilters.getCustomTagFilter())
                .locationTagFilter(userFilters.getLocationTagFilter())
                .ownerTagFilter(userFilters.getOwnerTagFilter())
                .criticalityTagFilter(userFilters.getCriticalityTagFilter())
                .build();
    }

    /**
     * Updates selection state of a filter
     *
     * @param selections the selection.
     * @throws SiteSummaryServiceException
     */
    @RequestMapping(value = "sites", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.OK)
    public void updateSelectedSites(@RequestBody SiteSelections selections) throws SiteSummaryServiceException
    {
        ms_logger.debug("Updating Site Selections to: {}", selections);
        Set<Integer> siteIds = new HashSet<Integer>();

        // In import-all mode an empty set is stored, which findAllSites later reads as "every site
        // selected".
        if (!selections.isImportAll())
        {
            Set<Integer> allKnownSiteIds = findAllSiteIds();
            Set<Filter> selectionSet = selections.getContent();

            // The base set is every known site for select-all, empty for clear-all, or else the
            // current selection. An empty current selection means import all, so it is widened to
            // all known sites before changes apply. For example, with known sites {1,2,3}, nothing
            // stored and site 2 deselected, the result is {1,3}.
            if (selections.isSelectAll())
            {
                siteIds.addAll(allKnownSiteIds);
            }
            else
            {
                Set<Integer> currentSelection = m_applicationPreferenceService.findSelectedSiteIds();
                if (!selections.isClearAll())
                {
                    if (currentSelection != null && currentSelection.size() > 0)
                    {
                        siteIds.addAll(currentSelection);
                    }
                    else
                    {
                        siteIds.addAll(allKnownSiteIds);
                    }
                }
            }

            // Per-site changes are applied after the base set is chosen, so they override it.
            if (selectionSet != null)
            {
                for (Filter selection : selectionSet)
                {
                    if (selection.isSelected())
                    {
                        siteIds.add(selection.getId());
                    }
                    else
                    {
                        siteIds.remove(selection.getId());
                    }
                }
            }


            // you may have imported/selected sites which have been deleted. This ensures we can only choose valid sites
            // even if all of them are de-selected, or only deleted ones are left.
            if (Collections.disjoint(siteIds, allKnownSiteIds))
            {
                throw new SiteSummaryServiceException("At least one site must be selected.");
            }
            else
            {
                // Only IDs of sites that still exist are kept. For example, {2,9} with known
                // {1,2,3} becomes {2}, while {9} alone is rejected above.
                siteIds.retainAll(allKnownSiteIds);
            }
        }

        // This single call stores the result for both branches; in import-all mode it stores an
        // empty set.
        m_applicationPreferenceService.updateSiteSelection(siteIds);
    }

    @RequestMapping(value = "filters", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.OK)
    public void updateSelectedFilters(@RequestBody FilterSet filterSet) throws SiteSummaryServiceException
    {

        // The filter list is scanned until the first selected site is found; the select-all flag
        // is checked after the scan.
        boolean atleastOneSiteSelected = false;
        for (Filter filter : filterSet.getSiteFilter())
        {
            if (filter.isSelected())
            {
                atleastOneSiteSelected = true;
                break;
            }
        }

        if (!atleastOneSiteSelected && !filterSet.isSelectAllSiteIDs())
        {
            throw new SiteSummaryServiceException("At least one site must be selected.");
        }

        // Remove the unselected filters.
        filterSet.removeUnselectedFilters();
        // Unselected filters are pruned before the preferences are stored. Persisting them is a
        // separate call, made only when the client sets the save flag.
        m_userPreferenceService.setUserPreferences(filterSet);
        if (filterSet.isSave())
        {
            m_userPreferenceService.saveUserPreference();
        }
    }

    /**
     * One page sized Integer.MAX_VALUE is requested so that every site ID is collected in a single
     * call.
     */
    private Set<Integer> findAllSiteIds() throws SiteSummaryServiceException
    {
        Set<Integer> siteIds = new HashSet<Integer>();
        Page<SiteSummary> summaries = m_summaryService.findAll(new PageRequest(0, Integer.MAX_VALUE, DEFAULT_SORT));
        List<SiteSummary> content = summaries.getContent();
        for (SiteSummary summary : content)
        {
            siteIds.add(summary.getId());
        }
        return siteIds;
    }

    /**
     * Sorts the list in place, ranking only by selected state: ascending puts selected sites first
     * and descending puts them last. Collections.sort is stable, so the name order from the fetch
     * is kept within each group. The slice runs from offset to offset + pageSize, clamped to the
     * list size. For example, 25 sites with offset 20 and size 10 give len 30, clamped to 25, so 5
     * items are returned; an offset past the end returns an empty list.
     */
    private List<Filter> getSortedSelectionPage(List<Filter> selectionList, final int offset, final int pageSize, final Sort.Direction direction)
    {
        Collections.sort(selectionList, new Comparator<Filter>()
        {
            @Override
            public int compare(Filter o1, Filter o2)
            {
                if (!o1.isSelected() && o2.isSelected())
                {
                    // A positive result puts o1 after o2, so in ascending order an unselected o1
                    // follows a selected o2.
                    return Sort.Direction.ASC.equals(direction) ? 1 : -1;
                }
                else if (o1.isSelected() && !o2.isSelected())
                {
                    return Sort.Direction.ASC.equals(direction) ? -1 : 1;
                }
                return 0;
            }
        });

        List<Filter> page = new ArrayList<Filter>();

        int len = offset + pageSize;

        if (len > selectionList.size())
        {
            len = selectionList.size();
        }

        for (int i = offset; i < len; i++)
        {
            page.add(selectionList.get(i));
        }

        return page;

    }

    /**
     * Name order, ascending by the Sort default, is used for every full fetch of the sites.
     */
    private static final Sort DEFAULT_SORT = new Sort("name");

    /**
     * Adds two values to a standard Spring Data page so the client can show them on any page: the
     * count of selected sites across all pages, and whether import-all mode is on.
     */
    public static class SelectionBasedPage extends PageImpl<Filter>
    {
        /**
         * Holds the count of selected sites that still exist, not the number of selected items on
         * this page.
         */
        private long m_totalSelection;
        private boolean m_importAll;

        public SelectionBasedPage(List<Filter> content, Pageable pageable, long total, long totalSelection, boolean importAll)
        {
            super(content, pageable, total);
            m_totalSelection = totalSelection;
            m_importAll = importAll;
        }

        public long getTotalSelection()
        {
            return m_totalSelection;
        }

        public boolean isImportAll()
        {
            return m_importAll;
        }
    }


    /**
     * Read-only snapshot of the filter lists and select-all flags. It can only be created through
     * SelectSetBuilder, since the constructor is private.
     */
    public static class SelectionSet
    {
        /**
         * Any list not set stays an empty list and any flag not set stays false, so build() never
         * passes null lists unless a caller supplies them.
         */
        public static class SelectSetBuilder
        {
            public SelectSetBuilder siteFilter(List<Filter> siteFilter)
            {
                this.m_siteFilter = siteFilter;
                return this;
            }

            public SelectSetBuilder assetGroupTagFilter(List<Filter> assetGroupTagFilter)
            {
                this.m_assetGroupTagFilter = assetGroupTagFilter;
                return this;
            }

            public SelectSetBuilder criticalityTagFilter(List<Filter> criticalityTagFilter)
            {
                this.m_criticalityTagFilter = criticalityTagFilter;
                return this;
            }

            public SelectSetBuilder ownerTagFilter(List<Filter> ownerTagFilter)
            {
                this.m_ownerTagFilter = ownerTagFilter;
                return this;
            }

            public SelectSetBuilder locationTagFilter(List<Filter> locationTagFilter)
            {
                this.m_locationTagFilter = locationTagFilter;
                return this;
            }

            public SelectSetBuilder customTagFilter(List<Filter> customTagFilter)
            {
                this.m_customTagFilter = customTagFilter;
                return this;
            }

            public SelectSetBuilder selectAllSiteFilter(boolean selectAllSiteFilter)
            {
                this.m_selectAllSiteFilter = selectAllSiteFilter;
                return this;
            }


            public SelectionSet build()
            {
                return new SelectionSet(this);
            }

            private List<Filter> m_siteFilter = Collections.emptyList();
            private List<Filter> m_assetGroupTagFilter = Collections.emptyList();
            private List<Filter> m_criticalityTagFilter = Collections.emptyList();
            private List<Filter> m_ownerTagFilter = Collections.emptyList();
            private List<Filter> m_locationTagFilter = Collections.emptyList();
            private List<Filter> m_customTagFilter = Collections.emptyList();
            private boolean m_selectAllSiteFilter = false;
            /**
             * The builder has no setters for these five flags, so built sets always carry false
             * for them.
             */
            private boolean m_selectAllAssetGroupTagFilter = false;
            private boolean m_selectAllCriticalityTagFilter = false;
            private boolean m_selectAllOwnerTagFilter = false;
            private boolean m_selectAllLocationTagFilter = false;
            private boolean m_selectAllCustomTagFilter = false;

        }

        /**
         * The lists are taken by reference from the builder, not copied.
         */
        private SelectionSet(SelectSetBuilder selectSetBuilder)
        {
            m_siteFilter = selectSetBuilder.m_siteFilter;
            m_assetGroupTagFilter = selectSetBuilder.m_assetGroupTagFilter;
            m_criticalityTagFilter = selectSetBuilder.m_criticalityTagFilter;
            m_ownerTagFilter = selectSetBuilder.m_ownerTagFilter;
            m_locationTagFilter = selectSetBuilder.m_locationTagFilter;
            m_customTagFilter = selectSetBuilder.m_customTagFilter;
            m_selectAllSiteFilter = selectSetBuilder.m_selectAllSiteFilter;
            m_selectAllAssetGroupTagFilter = selectSetBuilder.m_selectAllAssetGroupTagFilter;
            m_selectAllCriticalityTagFilter = selectSetBuilder.m_selectAllCriticalityTagFilter;
            m_selectAllOwnerTagFilter = selectSetBuilder.m_selectAllOwnerTagFilter;
            m_selectAllLocationTagFilter = selectSetBuilder.m_selectAllLocationTagFilter;
            m_selectAllCustomTagFilter = selectSetBuilder.m_selectAllCustomTagFilter;


        }

        public List<Filter> getCustomTagFilter()
        {
            return m_customTagFilter;
        }

        public List<Filter> getLocationTagFilter()
        {
            return m_locationTagFilter;
        }

        public List<Filter> getOwnerTagFilter()
        {
            return m_ownerTagFilter;
        }

        public List<Filter> getCriticalityTagFilter()
        {
            return m_criticalityTagFilter;
        }

        public List<Filter> getAssetGroupTagFilter()
        {
            return m_assetGroupTagFilter;
        }

        public List<Filter> getSiteFilter()
        {
            return m_siteFilter;
        }


        public boolean isSelectAllSiteFilter()
        {
            return m_selectAllSiteFilter;
        }

        public boolean isSelectAllAssetGroupTagFilter()
        {
            return m_selectAllAssetGroupTagFilter;
        }

        public boolean isSelectAllCriticalityTagFilter()
        {
            return m_selectAllCriticalityTagFilter;
        }

        public boolean isSelectAllOwnerTagFilter()
        {
            return m_selectAllOwnerTagFilter;
        }

        public boolean isSelectAllLocationTagFilter()
        {
            return m_selectAllLocationTagFilter;
        }

        public boolean isSelectAllCustomTagFilter()
        {
            return m_selectAllCustomTagFilter;
        }

        private List<Filter> m_siteFilter = Collections.emptyList();
        private List<Filter> m_assetGroupTagFilter = Collections.emptyList();
        private List<Filter> m_criticalityTagFilter = Collections.emptyList();
        private List<Filter> m_ownerTagFilter = Collections.emptyList();
        private List<Filter> m_locationTagFilter = Collections.emptyList();
        private List<Filter> m_customTagFilter = Collections.emptyList();
        private boolean m_selectAllSiteFilter = false;
        private boolean m_selectAllAssetGroupTagFilter = false;
        private boolean m_selectAllCriticalityTagFilter = false;
        private boolean m_selectAllOwnerTagFilter = false;
        private boolean m_selectAllLocationTagFilter = false;
        private boolean m_selectAllCustomTagFilter = false;
    }


    private static final String SITE_NAME_SORT_PROPERTY = "name";
    /**
     * A sort on this property switches findAllSites to in-memory sorting and slicing.
     */
    private static final String SELECTED_SORT_PROPERTY = "selected";
    private static Logger ms_logger = LoggerFactory.getLogger(UserPreferenceController.class);
    /**
     * The services are field-injected, so they stay null if this class is created outside the
     * Spring container.
     */
    @Autowired
    private IUserPreferenceService m_userPreferenceService;
    @Autowired
    private IApplicationPreferenceService m_applicationPreferenceService;
    @Autowired
    private ISiteSummaryService m_summaryService;

}
