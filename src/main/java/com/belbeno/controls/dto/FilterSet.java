/*
 * Holds one list of Filter objects for each filter kind (site, asset group, criticality, owner,
 * location, custom), plus a site select-all flag and a save flag. Through IScopeDefinition it
 * exposes the ids of each list as sets. Its mutators work in place on the stored lists: marking
 * selection, pruning unselected entries, sorting, and intersecting with another set by id. Those
 * operations change the list objects handed in through the setters or the builder, so those lists
 * must be mutable once they are non-empty.
 */
package com.belbeno.controls.dto;

import com.belbeno.threat.model.IScopeDefinition;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FilterSet implements IScopeDefinition
{

    /**
     * Returns the ids of every listed site, whether or not each is selected, and does not check
     * the select-all flag.
     */
    @Override
    public Set<Integer> getSiteIDs()
    {
    	return getIDs(m_siteFilter);
    }

    @Override
    public Set<Integer> getAssetGroupIDs()
    {
    	return getIDs(m_assetGroupTagFilter);
    }

    @Override
    public Set<Integer> getCriticalityIDs()
    {
        return getIDs(m_criticalityTagFilter);
    }

    @Override
    public Set<Integer> getOwnerIDs()
    {
    	return getIDs(m_ownerTagFilter);
    }

    @Override
    public Set<Integer> getLocationIDs()
    {
    	return getIDs(m_locationTagFilter);
    }

    @Override
    public Set<Integer> getCustomIDs()
    {
    	return getIDs(m_customTagFilter);
    }

    @Override
    public boolean isSelectAllSiteIDs()
    {
		return m_selectAllSiteFilter;
	}
	
    public boolean hasLocationFilters() {
        return !m_locationTagFilter.isEmpty();
    }

    /**
     * Select-all overrides the list: when it is on, this reports no site filtering even if the
     * list has entries.
     */
    public boolean hasSiteFilters()
    {
        if(isSelectAllSiteIDs())
        {
            return false;
        }
        return !m_siteFilter.isEmpty();
    }

    public boolean hasCriticalityFilters()
    {
        return !m_criticalityTagFilter.isEmpty();
    }

    public boolean hasCustomFilters()
    {
        return !m_customTagFilter.isEmpty();
    }

    public boolean hasAssetGroupFilters()
    {
        return !m_assetGroupTagFilter.isEmpty();
    }

    public boolean hasOwnerFilters()
    {
        return !m_ownerTagFilter.isEmpty();
    }

    /**
     * Every list starts as an immutable empty list until a setter or the builder replaces it.
     */
    public FilterSet()
    {
    }

    /**
     * Builds a fresh set each call, so duplicate ids collapse into one. A null or empty list
     * yields an empty set.
     */
    private Set<Integer> getIDs(List<Filter> filters)
    {
        Set<Integer> ids = new HashSet<>();

        if (filters != null && !filters.isEmpty())
        {
            for (Filter filter : filters)
            {
                ids.add(filter.getId());
            }
        }

        return ids;
    }

    /**
     * Each list getter returns the stored list itself, not a copy.
     */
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


    public boolean isSave()
    {
        return m_save;
    }

    public void setSave(boolean save)
    {
        this.m_save = save;
    }

    public void setSiteFilter(List<Filter> siteFilter)
    {
        this.m_siteFilter = siteFilter;
    }

    public void setCustomTagFilter(List<Filter> customTagFilter)
    {
        this.m_customTagFilter = customTagFilter;
    }

    public void setLocationTagFilter(List<Filter> locationTagFilter)
    {
        this.m_locationTagFilter = locationTagFilter;
    }

    public void setOwnerTagFilter(List<Filter> ownerTagFilter)
    {
        this.m_ownerTagFilter = ownerTagFilter;
    }

    public void setCriticalityTagFilter(List<Filter> criticalityTagFilter)
    {
        this.m_criticalityTagFilter = criticalityTagFilter;
    }

    public void setAssetGroupTagFilter(List<Filter> assetGroupTagFilter)
    {
        this.m_assetGroupTagFilter = assetGroupTagFilter;
    }

    /**
     * Of the select-all flags, only the site one is stored. The five setters for the other kinds
     * accept a value and keep nothing.
     */
    public void setSelectAllCustomTagFilter(boolean selectAllCustomTagFilter)
    {
		// no-op
    }

    public void setSelectAllLocationTagFilter(boolean selectAllLocationTagFilter)
    {
		// no-op
    }

    public void setSelectAllOwnerTagFilter(boolean selectAllOwnerTagFilter)
    {
		// no-op
    }

    public void setSelectAllCriticalityTagFilter(boolean selectAllCriticalityTagFilter)
    {
		// no-op
    }

    public void setSelectAllAssetGroupTagFilter(boolean selectAllAssetGroupTagFilter)
    {
		// no-op
    }
    
    public void setSelectAllSiteFilter(boolean selectAllSiteFilter)
    {
        this.m_selectAllSiteFilter = selectAllSiteFilter;
    }

    public boolean isSelectAllSiteFilter()
    {
        return this.isSelectAllSiteIDs();
    }
    
    public boolean isOnlyEnabledFilters()
    {
    	return m_isOnlyEnabledFilters;
    }
    
    /**
     * Sets the flag before pruning and never clears it. Any list that still holds an unselected
     * entry must support Iterator.remove.
     */
    public void removeUnselectedFilters()
    {
    	m_isOnlyEnabledFilters = true;
    	removeUnselected(m_siteFilter);
        removeUnselected(m_assetGroupTagFilter);
        removeUnselected(m_criticalityTagFilter);
        removeUnselected(m_ownerTagFilter);
        removeUnselected(m_locationTagFilter);
        removeUnselected(m_customTagFilter);
    }
    
    private void removeUnselected(List<Filter> filterList)
    {
        Iterator<Filter> iter = filterList.iterator();
        
        while(iter.hasNext())
        {
            Filter filter = iter.next();
            if(filter.isSelected() == false)
            {
            	iter.remove();
            }
        }        
    }

    
    /**
     * Maps each of the six kinds to its live list. The default branch throws only for a kind that
     * has no case here.
     */
    private List<Filter> getFilters(Filter.FilterType typeOfFilters)
    {
        switch (typeOfFilters)
        {
            case ASSET_GROUP:
                return m_assetGroupTagFilter;
            case CRITICALITY:
                return m_criticalityTagFilter;
            case SITE:
                return m_siteFilter;
            case LOCATION:
                return m_locationTagFilter;
            case CUSTOM:
                return m_customTagFilter;
            case OWNER:
                return m_ownerTagFilter;
            default:
                throw new UnsupportedOperationException("New Filter Type Introduced.  Fix Code.");
        }
    }
    
    /**
     * Sets the flag on every filter of the kind, both ways. Example: with filters 1, 2 and 5 and
     * selectedIds {2, 5}, filters 2 and 5 are selected and 1 is cleared. A null set clears them
     * all.
     */
    public void setSelected(Filter.FilterType filterType, Set<Integer> selectedIds)
    {
    	List<Filter> filters = getFilters(filterType);
    	for(Filter filter : filters)
    	{
    		if((selectedIds != null) && (selectedIds.contains(filter.getId())))
    		{
    			filter.setSelected(true);    			
    		}
    		else
    		{
    			filter.setSelected(false);
    		}
    	}
    }
    
    public static enum SortOrder
    {
    	ASC,
    	DESC,
    }
    
    /**
     * Compares names ignoring case, so names must be non-null. A null direction makes every
     * comparison 0, and the stable sort then leaves the order unchanged. The empty-list check
     * skips sorting the default immutable list.
     */
    public void sortFilterAlphabetical(Filter.FilterType filterType, SortOrder direction)
    {
    	List<Filter> filters = getFilters(filterType);
    	if(filters.isEmpty() == false)
    	{
    		Collections.sort(filters, new Comparator<Filter>()	{
				@Override
				public int compare(Filter o1, Filter o2)
				{
					if(SortOrder.ASC.equals(direction))
					{
						return o1.getName().compareToIgnoreCase(o2.getName());
					}
					else if(SortOrder.DESC.equals(direction))
					{
						return o2.getName().compareToIgnoreCase(o1.getName());
					}
					else
					{
						return 0;
					}
				}
			});
    	}
    }
    
    
    /**
     * Sorts by numeric id, ascending for ASC and descending for DESC; a null direction keeps the
     * order. Equal ids keep their order because the sort is stable.
     */
    public void sortFilterByID(Filter.FilterType filterType, SortOrder direction)
    {
    	List<Filter> filters = getFilters(filterType);
    	if(filters.isEmpty() == false)
    	{
    		Collections.sort(filters, new Comparator<Filter>() {

				@Override
				public int compare(Filter o1, Filter o2) {
					// Comparing with < and > rather than subtracting keeps extreme ids such as
					// Integer.MIN_VALUE in the right order.
					if(o1.getId() < o2.getId())
					{
						return SortOrder.ASC.equals(direction)? -1:(SortOrder.DESC.equals(direction)? 1:0);
					}
					else if(o1.getId() > o2.getId())
					{
						return SortOrder.DESC.equals(direction)? -1:(SortOrder.ASC.equals(direction)? 1:0);
					}
					else
					{
						return 0;
					}
				}
			});

    	}
    }    

    /**
     * Narrows each of this set's lists, in place, to the entries whose id also appears in the
     * matching list of filterSet. Names and selection flags are ignored. Example: ids 1, 2, 3
     * against 2, 3, 4 leaves 2 and 3.
     */
    public void retainAll(FilterSet filterSet)
    {
    	retainAll(m_assetGroupTagFilter, filterSet.getAssetGroupTagFilter());
    	retainAll(m_criticalityTagFilter, filterSet.getCriticalityTagFilter());
    	retainAll(m_customTagFilter, filterSet.getCustomTagFilter());
    	retainAll(m_locationTagFilter, filterSet.getLocationTagFilter());
    	retainAll(m_ownerTagFilter, filterSet.getOwnerTagFilter());
    	retainAll(m_siteFilter, filterSet.getSiteFilter());
    }

	/**
	 * Checks every candidate for each entry, so the cost grows with the product of the two list
	 * sizes.
	 */
	private void retainAll(List<Filter> listToModify, List<Filter> toRetain)
	{
		Iterator<Filter> filterIterator = listToModify.iterator();
		while(filterIterator.hasNext())
		{
			final Filter toCompare = filterIterator.next();
			boolean found = false;
			
			for(Filter candidate: toRetain)
			{
				if(toCompare.getId() == candidate.getId())
				{
					found = true;
					break;
				}
				
			}
			if(found == false)
			{
				filterIterator.remove();
			}
		}
	} 
	
	/**
	 * A builder that allows a FilterSet to be built in a fluent way.  Any values that are not specified will have sane defaults.
	 */
	public static class FilterSetBuilder
	{
		public FilterSetBuilder siteFilter(final List<Filter> siteFilter) {
			m_siteFilter = siteFilter;
			return this;
		}
		public FilterSetBuilder assetGroupTagFilter(final List<Filter> assetGroupTagFilter) {
			m_assetGroupTagFilter = assetGroupTagFilter;
			return this;
		}
		public FilterSetBuilder criticalityTagFilter(final List<Filter> criticalityTagFilter) {
			m_criticalityTagFilter = criticalityTagFilter;
			return this;
		}
		public FilterSetBuilder ownerTagFilter(final List<Filter> ownerTagFilter) {
			m_ownerTagFilter = ownerTagFilter;
			return this;
		}
		public FilterSetBuilder locationTagFilter(final List<Filter> locationTagFilter) {
			m_locationTagFilter = locationTagFilter;
			return this;
		}
		public FilterSetBuilder customTagFilter(final List<Filter> customTagFilter) {
			m_customTagFilter = customTagFilter;
			return this;
		}
		/**
		 * Passing a null Boolean throws NullPointerException when it is unboxed into the primitive
		 * field. The same holds for save.
		 */
		public FilterSetBuilder selectAllSiteFilter(final Boolean selectAllSiteFilter) {
			m_selectAllSiteFilter = selectAllSiteFilter;
			return this;
		}
		public FilterSetBuilder save(final Boolean save) {
			m_save = save;
			return this;
		}
		public FilterSet build()
		{
			return new FilterSet(this);
		}
		
	    /**
	     * Unset lists default to immutable empty lists, and save defaults to true.
	     */
	    private List<Filter> m_siteFilter = Collections.emptyList();
	    private List<Filter> m_assetGroupTagFilter = Collections.emptyList();
	    private List<Filter> m_criticalityTagFilter = Collections.emptyList();
	    private List<Filter> m_ownerTagFilter = Collections.emptyList();
	    private List<Filter> m_locationTagFilter = Collections.emptyList();
	    private List<Filter> m_customTagFilter = Collections.emptyList();
	    private boolean m_selectAllSiteFilter = false;
	    private boolean m_save = true;
	}

	/**
	 * Takes the builder's list references directly, so later in-place changes to this set also
	 * show through any list the caller kept.
	 */
	private FilterSet(final FilterSetBuilder filterSetBuilder)
	{
		m_siteFilter = filterSetBuilder.m_siteFilter;
		m_assetGroupTagFilter = filterSetBuilder.m_assetGroupTagFilter;
		m_criticalityTagFilter = filterSetBuilder.m_criticalityTagFilter;
		m_ownerTagFilter = filterSetBuilder.m_ownerTagFilter;
		m_locationTagFilter = filterSetBuilder.m_locationTagFilter;
		m_customTagFilter = filterSetBuilder.m_customTagFilter;
		m_selectAllSiteFilter = filterSetBuilder.m_selectAllSiteFilter;
		m_save = filterSetBuilder.m_save;
	}
	    
    /**
     * Becomes true once removeUnselectedFilters has run, and nothing resets it.
     */
    private boolean m_isOnlyEnabledFilters = false;
    private List<Filter> m_siteFilter = Collections.emptyList();
    private List<Filter> m_assetGroupTagFilter = Collections.emptyList();
    private List<Filter> m_criticalityTagFilter = Collections.emptyList();
    private List<Filter> m_ownerTagFilter = Collections.emptyList();
    private List<Filter> m_locationTagFilter = Collections.emptyList();
    private List<Filter> m_customTagFilter = Collections.emptyList();
    private boolean m_selectAllSiteFilter = false;
    private boolean m_save = true;
}
