// Stand-in for the maker's adapter from Spring MVC request conditions to Spring Security request
// matchers (not available here).
package com.belbeno.spring.security.matcher;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.web.servlet.mvc.condition.RequestCondition;

/**
 * Matches a request when the condition has a matching condition for it.
 */
public final class RequestConditionRequestMatcherAdapter implements RequestMatcher
{
	public static RequestMatcher matcher(RequestCondition<?> condition)
	{
		return new RequestConditionRequestMatcherAdapter(condition);
	}

	private RequestConditionRequestMatcherAdapter(RequestCondition<?> condition)
	{
		m_condition = condition;
	}

	@Override
	public boolean matches(HttpServletRequest request)
	{
		return m_condition.getMatchingCondition(request) != null;
	}

	@Override
	public String toString()
	{
		return "RequestConditionRequestMatcherAdapter[" + m_condition + "]";
	}

	private final RequestCondition<?> m_condition;
}
