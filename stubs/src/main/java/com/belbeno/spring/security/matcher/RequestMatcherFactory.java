// Stand-in for the maker's request-matcher combinators (not available here): thin wrappers over
// Spring Security's own matchers.
package com.belbeno.spring.security.matcher;

import org.springframework.security.web.util.matcher.AndRequestMatcher;
import org.springframework.security.web.util.matcher.NegatedRequestMatcher;
import org.springframework.security.web.util.matcher.OrRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;

public final class RequestMatcherFactory
{
	public static RequestMatcher and(RequestMatcher... matchers)
	{
		return new AndRequestMatcher(matchers);
	}

	public static RequestMatcher or(RequestMatcher... matchers)
	{
		return new OrRequestMatcher(matchers);
	}

	public static RequestMatcher not(RequestMatcher matcher)
	{
		return new NegatedRequestMatcher(matcher);
	}

	private RequestMatcherFactory()
	{
	}
}
