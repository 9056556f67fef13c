// Stand-in for the maker's double-submit-cookie CSRF filter (not available here): a guarded request
// passes only when the token it carries equals the one handed out at sign-in for its session.
package com.belbeno.spring.security.filter;

import com.belbeno.spring.security.session.DoubleSubmitCookieCSRFTokenProvider;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.security.web.csrf.InvalidCsrfTokenException;
import org.springframework.security.web.csrf.MissingCsrfTokenException;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.multipart.MultipartResolver;

/**
 * Requests that the matcher does not match pass unchecked. For the others the token is read from
 * the header, else the request parameter (for a multipart request, the form field, resolved
 * through the MultipartResolver). A missing or wrong token goes to the AccessDeniedHandler with a
 * MissingCsrfTokenException (no token known for the session) or an InvalidCsrfTokenException.
 */
public class DoubleSubmitCookieCSRFilter extends OncePerRequestFilter
{
	public DoubleSubmitCookieCSRFilter(RequestMatcher requireToken, MultipartResolver multipartResolver,
		DoubleSubmitCookieCSRFTokenProvider tokenProvider, AccessDeniedHandler accessDeniedHandler)
	{
		m_requireToken = requireToken;
		m_multipartResolver = multipartResolver;
		m_tokenProvider = tokenProvider;
		m_accessDeniedHandler = accessDeniedHandler;
	}

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
		throws ServletException, IOException
	{
		if(!m_requireToken.matches(request))
		{
			chain.doFilter(request, response);
			return;
		}

		String tokenName = m_tokenProvider.getTokenName();
		String actualToken = request.getHeader(tokenName);
		if(actualToken == null)
		{
			// Resolving a multipart request makes its form fields readable as parameters; the
			// chain still gets the original request, which the DispatcherServlet resolves itself.
			HttpServletRequest paramRequest = m_multipartResolver.isMultipart(request)
				? m_multipartResolver.resolveMultipart(request) : request;
			actualToken = paramRequest.getParameter(tokenName);
		}

		CsrfToken expectedToken = m_tokenProvider.loadToken(request);
		if(expectedToken == null)
		{
			m_accessDeniedHandler.handle(request, response, new MissingCsrfTokenException(actualToken));
			return;
		}
		if(!expectedToken.getToken().equals(actualToken))
		{
			m_accessDeniedHandler.handle(request, response, new InvalidCsrfTokenException(expectedToken, actualToken));
			return;
		}
		chain.doFilter(request, response);
	}

	private final RequestMatcher m_requireToken;
	private final MultipartResolver m_multipartResolver;
	private final DoubleSubmitCookieCSRFTokenProvider m_tokenProvider;
	private final AccessDeniedHandler m_accessDeniedHandler;
}
