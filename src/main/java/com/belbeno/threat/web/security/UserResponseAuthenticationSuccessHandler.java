/*
 * On a successful login, this handler records a login statistic when the authentication details
 * carry a user ID and a role. It then stores the session ID in the session as a token and writes
 * the username, that token and a role-derived flag to the response body as JSON. The details map
 * supplies both the statistic and the role. When the details are not a map, the role stays null
 * and no statistic is written. Nothing happens if the response is already committed.
 */
package com.belbeno.threat.web.security;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belbeno.statistics.ProductStatisticKey;
import com.belbeno.statistics.ProductStatisticValue;
import com.belbeno.statistics.UserLoginStatistic;
import com.belbeno.threat.service.statistics.IProductStatisticsService;
import com.belbeno.threat.web.security.artifact.User;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;

public class UserResponseAuthenticationSuccessHandler implements AuthenticationSuccessHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(UserResponseAuthenticationSuccessHandler.class);

    private static final String ROLE = "role";
    private static final String USER_ID = "user_id";

    /**
     * Injected by Spring and used only to write the login statistic.
     */
    @Autowired
    private IProductStatisticsService m_productStatistics;

    public UserResponseAuthenticationSuccessHandler() {}

    @Override
    public void onAuthenticationSuccess(
        HttpServletRequest request,
        HttpServletResponse response,
        Authentication authentication)
    throws IOException, ServletException {

        if (!response.isCommitted()) {
            String role = null;
            // Only a Map-shaped details object is read; any other type leaves role null, which
            // User turns into hasProductLinks false.
            if (authentication.getDetails() instanceof Map) {
                Map<String, String> detailsMap = (Map<String, String>) authentication.getDetails();

                logUserStatistic(detailsMap);

                // get role
                role = detailsMap.get(ROLE);
            }

            // return user data
            HttpSession session = request.getSession();

            // getSession() creates a session if none exists, so the token stored here and returned
            // to the client is the current session's ID.
            session.setAttribute("token", session.getId());
            User user = new User(authentication.getName(), session.getId(), role);
            ObjectMapper mapper = new ObjectMapper();

            // Serialized through User's getters, giving the JSON properties username, token and
            // hasProductLinks.
            mapper.writeValue(response.getWriter(), user);

            response.getWriter().flush();
        }
    }

    /**
     * Writes a USER_LOGIN statistic only when both user_id and role are present and non-empty;
     * otherwise it logs a warning and returns, so a missing value does not stop the login
     * response.
     */
    private void logUserStatistic(Map<String, String> detailsMap) {
        String userId = detailsMap.get(USER_ID);
        if (null == userId || userId.isEmpty()) {
            LOGGER.warn("Invalid user ID found in authentication object");
            return;
        }
        String role = detailsMap.get(ROLE);
        if (null == role || role.isEmpty()) {
            LOGGER.warn("Invalid role information found in authentication object.");
            return;
        }

        UserLoginStatistic loginDetails = new UserLoginStatistic(userId, role);
        m_productStatistics.writeStatistic(ProductStatisticKey.USER_LOGIN, new ProductStatisticValue(loginDetails));
    }
}
