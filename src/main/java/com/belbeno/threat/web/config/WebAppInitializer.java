/*
 * Boots the web application in two Spring contexts and then adjusts the servlet context. The root
 * context, built from getRootConfigClasses, is the parent whose beans the dispatcher's child
 * context can use; the child is built from getServletConfigClasses. Its single dispatcher servlet
 * receives every request under "/". onStartup lets the superclass register both before adding the
 * request listener and naming the session cookie.
 */
package com.belbeno.threat.web.config;

import com.belbeno.nex.container.ContainerConfiguration;
import com.belbeno.threat.repository.config.RepositoryConfiguration;
import com.belbeno.threat.service.config.ServiceConfiguration;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.springframework.web.context.request.RequestContextListener;
import org.springframework.web.servlet.support.AbstractAnnotationConfigDispatcherServletInitializer;

/**
 * Started by the servlet container: the root context holds the container's beans, the
 * repositories and the services; the dispatcher's context holds WebConfiguration with its scans,
 * among them SecurityConfiguration, whose filter chain SecurityInitializer hands requests to.
 */
public class WebAppInitializer extends AbstractAnnotationConfigDispatcherServletInitializer {

    /**
     * The session cookie; SecurityConfiguration's SESSION_ID_NAME names the same cookie.
     */
    static final String SESSION_COOKIE_NAME = "nexposeCCSessionID";

    @Override
    public void onStartup(ServletContext servletContext) throws ServletException {
        // The superclass must run first: it creates the contexts and registers the dispatcher
        // servlet.
        super.onStartup(servletContext);
        // Request and session scoped beans are also used outside the dispatcher, in the security filters.
        servletContext.addListener(new RequestContextListener());
        servletContext.getSessionCookieConfig().setName(SESSION_COOKIE_NAME);
    }

    @Override
    protected Class<?>[] getRootConfigClasses() {
        return new Class<?>[] { ContainerConfiguration.class, RepositoryConfiguration.class, ServiceConfiguration.class };
    }

    @Override
    protected Class<?>[] getServletConfigClasses() {
        return new Class<?>[] { WebConfiguration.class };
    }

    @Override
    protected String[] getServletMappings() {
        // "/" makes the dispatcher the default servlet, serving every path no other servlet
        // claims.
        return new String[] { "/" };
    }
}
