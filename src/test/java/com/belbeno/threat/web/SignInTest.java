/*
 * Checks the web app's sign-in, request guard and sign-out from outside, through MockMvc. Form
 * login answers the user as JSON, and a wrong password gets 401. Posts that carry the session but
 * not its token get 401, while the same post with the token succeeds and its value reads back.
 * Logging out invalidates the session and expires the cookie, and a request without a session is
 * then refused with 401.
 */
package com.belbeno.threat.web;

import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.cookie;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Test;

public class SignInTest extends AppTestSupport
{
	@Test
	public void signInAnswersTheUserAndAWrongPasswordIsRefused() throws Exception
	{
		m_mvc.perform(post("/login").param("username", "admin").param("password", "admin"))
				.andExpect(status().isOk()).andExpect(jsonPath("$.username").value("admin"))
				.andExpect(jsonPath("$.hasProductLinks").value(true));
		m_mvc.perform(post("/login").param("username", "admin").param("password", "wrong")).andExpect(status().isUnauthorized());
	}

	@Test
	public void csrfGuardRefusesAPostWithoutTheToken() throws Exception
	{
		Session session = signIn();
		// The first two posts keep the session cookie but drop the token; both endpoints must
		// answer 401.
		m_mvc.perform(post("/preferences/showWelcomeWizard").with(session.withoutToken()).contentType("application/json").content("false"))
				.andExpect(status().isUnauthorized());
		m_mvc.perform(post("/api/preferences").with(session.withoutToken())).andExpect(status().isUnauthorized());
		// The identical request with the token succeeds, so the two refusals above came from the
		// missing token and not from the body.
		m_mvc.perform(post("/preferences/showWelcomeWizard").with(session).contentType("application/json").content("false"))
				.andExpect(status().isOk());
		// Reading false back shows that the guarded post was actually applied.
		m_mvc.perform(get("/preferences/showWelcomeWizard").with(session)).andExpect(status().isOk())
				.andExpect(jsonPath("$").value(false));
	}

	@Test
	public void signOutEndsTheSession() throws Exception
	{
		Session session = signIn();
		m_mvc.perform(get("/logout").with(session)).andExpect(status().is3xxRedirection())
				.andExpect(cookie().maxAge("nexposeCCSessionID", 0));
		assertTrue(session.m_session.isInvalid());
		// Sent with no session at all, the API answers 401 rather than a redirect.
		m_mvc.perform(get("/lastAssessment")).andExpect(status().isUnauthorized());
	}
}
