/*
 * Value object pairing a username with a user id; both are fixed at construction and returned as
 * given, with no null checks.
 */
package com.belbeno.threat.service.impl;

import com.belbeno.threat.service.IUser;

/**
 * Immutable user as read from the security context by UserUtils.
 */
public class UserImpl implements IUser
{
	public UserImpl(String username, String userId)
	{
		m_username = username;
		m_userId = userId;
	}

	@Override
	public String getUsername()
	{
		return m_username;
	}

	@Override
	public String getUserId()
	{
		return m_userId;
	}

	private final String m_username;
	private final String m_userId;
}
