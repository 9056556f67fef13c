// Stand-in for the host container's sign-in (not available here): checks a user name and password
// against a fixed list of users taken from the setting app.users.
package com.belbeno.nex.container;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

/**
 * Users come from the system property {@code app.users}, else the environment variable
 * {@code app.users} or {@code APP_USERS}, else {@link #DEFAULT_USERS}. The format is
 * {@code name:password:role[:userId],...}. A signed-in user gets
 * {@link GrantedAuthorities#CONTROLS_INSIGHT_AUTHORITY}, and the token's details are a
 * {@code Map<String, String>} with "role" and, when the entry has one, "user_id".
 */
public class StubAuthenticationProvider implements AuthenticationProvider
{
	public static final String DEFAULT_USERS = "admin:admin:global-admin:1";

	public StubAuthenticationProvider()
	{
		String users = System.getProperty("app.users");
		if(users == null)
			users = System.getenv("app.users");
		if(users == null)
			users = System.getenv("APP_USERS");
		if(users == null || users.trim().isEmpty())
			users = DEFAULT_USERS;
		for(String entry : users.split(","))
		{
			String[] parts = entry.trim().split(":");
			if(parts.length < 3 || parts.length > 4)
				throw new IllegalArgumentException("app.users entry is not name:password:role[:userId]: " + entry);
			m_users.put(parts[0], parts);
		}
	}

	@Override
	public Authentication authenticate(Authentication authentication) throws AuthenticationException
	{
		String name = authentication.getName();
		String[] user = m_users.get(name);
		Object password = authentication.getCredentials();
		if(user == null || password == null || !user[1].equals(password.toString()))
			throw new BadCredentialsException("Bad credentials");

		Map<String, String> details = new HashMap<String, String>();
		details.put("role", user[2]);
		if(user.length == 4)
			details.put("user_id", user[3]);
		UsernamePasswordAuthenticationToken result = new UsernamePasswordAuthenticationToken(name, null,
			Collections.singletonList(GrantedAuthorities.CONTROLS_INSIGHT_AUTHORITY));
		result.setDetails(details);
		return result;
	}

	@Override
	public boolean supports(Class<?> authentication)
	{
		return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
	}

	/** name → {name, password, role[, userId]} */
	private final Map<String, String[]> m_users = new HashMap<String, String[]>();
}
