/*
 * Registers service-layer beans by scanning two packages for @Service classes only; default
 * filters are off, so other stereotype annotations are ignored there. Two nested configurations
 * turn on transactions and pre/post method security, both with class-based proxies.
 */
package com.belbeno.threat.service.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * The main Spring configuration for the service layer.
 *
 */
@Configuration
@ComponentScan(value = { "com.belbeno.threat.service", "com.belbeno.asset.assessor" },
        includeFilters = @ComponentScan.Filter(Service.class),
        useDefaultFilters = false)
public class ServiceConfiguration {

    /**
     * Configuration for transaction management.
     *
     */
    @EnableTransactionManagement(proxyTargetClass = true)
    @Configuration
    public static class ServiceTransactionConfiguration {
        // Empty
    }

    // proxyTargetClass = true makes security proxies subclass the bean class, so a bean injected
    // by its concrete type is still advised; no WebSecurityConfigurerAdapter method is overridden.
    @Configuration
    @EnableGlobalMethodSecurity(prePostEnabled = true, proxyTargetClass = true)
    public static class ServiceSecurityConfiguration extends WebSecurityConfigurerAdapter {
    }

}
