// Stand-in for the maker's double-submit-cookie CSRF token source (not available here): the
// expected token is the one sign-in handed out for the session that the session cookie names.
package com.belbeno.spring.security.session;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.security.web.csrf.DefaultCsrfToken;

/**
 * The sign-in handler stores the session id as session attribute "token" and hands it to the
 * client, which sends it back in the header or parameter named by tokenName.
 */
public class DoubleSubmitCookieCSRFTokenProvider
{
	public DoubleSubmitCookieCSRFTokenProvider(String cookieName, String tokenName)
	{
		m_cookieName = cookieName;
		m_tokenName = tokenName;
	}

	/** Name of the header or request parameter that carries the token. */
	public String getTokenName()
	{
		return m_tokenName;
	}

	/**
	 * @return the expected token, or null when the request has no session cookie, the cookie does
	 *         not name the current session, or the session was never given a token at sign-in
	 */
	public CsrfToken loadToken(HttpServletRequest request)
	{
		String sessionId = null;
		Cookie[] cookies = request.getCookies();
		if(cookies != null)
		{
			for(Cookie cookie : cookies)
			{
				if(m_cookieName.equals(cookie.getName()))
					sessionId = cookie.getValue();
			}
		}
		// The container may add a node suffix to the id in the cookie, so the cookie is compared
		// with the session id the request asked for, not with HttpSession.getId().
		HttpSession session = request.getSession(false);
		if(sessionId == null || session == null || !sessionId.equals(request.getRequestedSessionId())
				|| !request.isRequestedSessionIdValid())
			return null;
		Object token = session.getAttribute(SESSION_TOKEN_ATTRIBUTE);
		if(token == null)
			return null;
		return new DefaultCsrfToken(m_tokenName, m_tokenName, token.toString());
	}

	/** Set by UserResponseAuthenticationSuccessHandler. */
	private static final String SESSION_TOKEN_ATTRIBUTE = "token";

	private final String m_cookieName;
	private final String m_tokenName;
}
