/*
 * Answers a request whose session Spring Security has found invalid with a 401 Unauthorized error,
 * as long as the response can still be written.
 */
package com.belbeno.threat.web.security;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.security.web.session.InvalidSessionStrategy;

public class HttpErrorResponseInvalidSessionStrategy implements InvalidSessionStrategy {

    @Override
    public void onInvalidSessionDetected(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {

        // sendError cannot be used on a committed response, so a response that has already been
        // sent is left as it is.
        if (!response.isCommitted()) {
            response.sendError(HttpStatus.UNAUTHORIZED.value(), "Unauthorized");
        }
    }
}
