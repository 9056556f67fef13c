/*
 * Builds the Pageable for controller methods from request parameters named with the "page."
 * prefix. The superclass resolves a Pageable first, and it is used only as a fallback when
 * "page.page" or "page.per_page" is absent. The 1-based page number is turned into a zero-based
 * index, the size is capped by an optional upper bound, and a sort is built only from "page.sort"
 * and "page.sort.dir". The upper bound must be set before requests are resolved.
 */
package com.belbeno.threat.web.config;

import org.springframework.core.MethodParameter;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.web.PageableHandlerMethodArgumentResolver;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * Class that allows paging/sorting via URL parameters prefixed with "page."
 *
 */
public class CustomPageableArgumentResolver extends PageableHandlerMethodArgumentResolver
{
    public CustomPageableArgumentResolver()
    {
        // The superclass uses this prefix when it reads its own paging parameters, so its result
        // also comes from "page." names.
        setPrefix(CUSTOM_PAGE_PREFIX);
    }

    @Override
    public Pageable resolveArgument(MethodParameter methodParameter, ModelAndViewContainer mavContainer, NativeWebRequest webRequest, WebDataBinderFactory binderFactory)
    {
        final Pageable existing = super.resolveArgument(methodParameter, mavContainer, webRequest, binderFactory);

        // For example, page.page=3 and page.per_page=250 with a limit of 100 give PageRequest(2,
        // 100).
        final int pageNumber = resolvePageNumber(existing, webRequest);
        int pageSize = resolvePageSize(existing, webRequest);
        // The cap also applies to a size taken from the fallback Pageable.
        if (m_pageSizeLimit > 0 && pageSize > m_pageSizeLimit) {
            pageSize = m_pageSizeLimit;
        }

        // Any sort resolved by the superclass is not carried over, so the result is unsorted
        // unless both parameters below have text.
        Sort parsedSort = null;
        final String sort = webRequest.getParameter(CUSTOM_PAGE_SORT);
        final String dir = webRequest.getParameter(CUSTOM_PAGE_SORT_DIR);
        if (StringUtils.hasText(sort) && StringUtils.hasText(dir)) {
            // fromStringOrNull gives null for an unrecognized direction, which leaves the
            // direction to Sort.Order's default.
            parsedSort = new Sort(new Sort.Order(Sort.Direction.fromStringOrNull(dir), sort));
        }

        return new PageRequest(pageNumber, pageSize, parsedSort);
    }

    public void setUpperBoundPageLimit(int limit){
        m_pageSizeLimit = limit;
    }

    /**
     * Resolves the page number from the given request.
     */
    private int resolvePageNumber(Pageable existing, NativeWebRequest webRequest) 
    {
        final String rawValue = webRequest.getParameter(CUSTOM_PAGE_PARAMETER);
        if (rawValue != null) {
            // A non-numeric value makes Integer.parseInt throw NumberFormatException.
            int pageNumber = Integer.parseInt(rawValue);
            if (pageNumber < 0) {
                throw new IllegalArgumentException("Page number is less than 0.");
            }
            if (pageNumber > 0) {
                // Page 0 and page 1 both refer to the first page
                pageNumber--;
            }
            return pageNumber;
        }

        return existing.getPageNumber();
    }

    /**
     * Resolves the page size from the given request.
     */
    private int resolvePageSize(Pageable existing, NativeWebRequest webRequest)
    {
        // This reads "per_page", not the superclass's own size parameter name.
        final String rawValue = webRequest.getParameter(CUSTOM_PAGE_SIZE_PARAMETER);
        if (rawValue != null) {
            final int pageSize = Integer.parseInt(rawValue);
            if (pageSize < 1) {
                throw new IllegalArgumentException("Page size is less than 1.");
            }
            return pageSize;
        }
        return existing.getPageSize();
    }


    /**
     * Any value of zero or less turns the cap off, because the check above requires a positive
     * limit.
     */
    private int m_pageSizeLimit = -1; // -1 means no limit

    private static final String CUSTOM_PAGE_PREFIX = "page.";
    private static final String CUSTOM_PAGE_SORT = "page.sort";
    private static final String CUSTOM_PAGE_SORT_DIR = "page.sort.dir";
    private static final String CUSTOM_PAGE_PARAMETER = "page.page";
    private static final String CUSTOM_PAGE_SIZE_PARAMETER = "page.per_page";

}
