/*
 * Returning the dispatcher servlet's default name makes the filter proxy look its delegate up in
 * that servlet's context, not the root one, so it must match the name under which the dispatcher
 * is registered.
 */
package com.belbeno.threat.web.config;

import org.springframework.security.web.context.AbstractSecurityWebApplicationInitializer;
import org.springframework.web.servlet.support.AbstractDispatcherServletInitializer;

/**
 * Registers the springSecurityFilterChain, found in the dispatcher's context where WebConfiguration
 * picks up SecurityConfiguration.
 */
public class SecurityInitializer extends AbstractSecurityWebApplicationInitializer {

    @Override
    protected String getDispatcherWebApplicationContextSuffix() {
        return AbstractDispatcherServletInitializer.DEFAULT_SERVLET_NAME;
    }
}
