/*
 * Holds the login response sent to the client: the username, the session token, and
 * hasProductLinks, which is true only when the role is exactly global-admin.
 */
package com.belbeno.threat.web.security.artifact;

import com.fasterxml.jackson.annotation.JsonProperty;

public class User {

	User() {
		// required for jackson
	}

	public User(String username, String token, String role) {
		this.username = username;
		this.token = token;
		// Calling equals on the constant means a null role gives false instead of an exception.
		this.hasProductLinks = GLOBAL_ADMIN.equals(role);
	}

	public String getUsername() {
		return this.username;
	}

	public String getToken() {
		return this.token;
	}

	/**
	 * The method has no get or is prefix, so this annotation is what makes Jackson treat it as a
	 * property.
	 */
	@JsonProperty("hasProductLinks")
	public boolean hasProductLinks() {
		return this.hasProductLinks;
	}

	private String username;
	private String token;
	private boolean hasProductLinks;

	private static String GLOBAL_ADMIN = "global-admin";
}
