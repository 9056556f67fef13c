// Stand-in for the host container's granted authorities (not available here): the one authority
// that every signed-in user of this app holds.
package com.belbeno.nex.container;

import org.springframework.security.core.GrantedAuthority;

public enum GrantedAuthorities implements GrantedAuthority
{
	CONTROLS_INSIGHT_AUTHORITY("APP_ACCESS");

	GrantedAuthorities(String authority)
	{
		m_authority = authority;
	}

	@Override
	public String getAuthority()
	{
		return m_authority;
	}

	private final String m_authority;
}
