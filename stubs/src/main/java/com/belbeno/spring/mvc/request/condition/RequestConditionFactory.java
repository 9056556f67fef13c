// Stand-in for the maker's Spring MVC request-condition factory (not available here): builds the
// method and path conditions that the security configuration turns into request matchers.
package com.belbeno.spring.mvc.request.condition;

import org.springframework.util.PathMatcher;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.condition.PatternsRequestCondition;
import org.springframework.web.servlet.mvc.condition.RequestMethodsRequestCondition;
import org.springframework.web.util.UrlPathHelper;

public class RequestConditionFactory
{
	public RequestConditionFactory(UrlPathHelper urlPathHelper, PathMatcher pathMatcher)
	{
		m_urlPathHelper = urlPathHelper;
		m_pathMatcher = pathMatcher;
	}

	/** Matches requests with any of the given methods. */
	public RequestMethodsRequestCondition methods(RequestMethod... methods)
	{
		return new RequestMethodsRequestCondition(methods);
	}

	/** Matches requests whose lookup path fits any of the given patterns exactly (no suffix or trailing-slash matching). */
	public PatternsRequestCondition paths(String... patterns)
	{
		return new PatternsRequestCondition(patterns, m_urlPathHelper, m_pathMatcher, false, false);
	}

	private final UrlPathHelper m_urlPathHelper;
	private final PathMatcher m_pathMatcher;
}
