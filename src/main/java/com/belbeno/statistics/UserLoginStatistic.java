/*
 * Records the user id and role for a login. Both must be non-null and are serialized as "user_id"
 * and "role".
 */
package com.belbeno.statistics;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public final class UserLoginStatistic extends TimeBasedStatistic {
	
	@JsonProperty("user_id")
	private String m_userId;
	
	@JsonProperty("role")
	private String m_role;
	
	public UserLoginStatistic(String userId, String role) {
		Objects.requireNonNull(userId, "The user id cannot be null");
		Objects.requireNonNull(role, "The role cannot be null");
		
		this.m_userId = userId;
		this.m_role = role;
	}
	
}
