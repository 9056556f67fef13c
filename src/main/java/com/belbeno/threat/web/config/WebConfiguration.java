/*
 * Spring MVC setup that scans four packages for controllers and configuration classes only. It
 * supplies a reloadable UTF-8 message bundle for error messages and sends requests that no mapping
 * handles to the container's default servlet. It registers the paging resolver with a page-size
 * cap. It also replaces the request-mapping handler mapping so that periods in paths are not
 * treated as file extensions.
 */
package com.belbeno.threat.web.config;

import java.util.List;

import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.stereotype.Controller;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.DefaultServletHandlerConfigurer;
import org.springframework.web.servlet.config.annotation.DelegatingWebMvcConfiguration;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@Configuration
@ComponentScan(value = {"com.belbeno.controls.report.config", "com.belbeno.threat.web", "com.belbeno.controls.api.config", "com.belbeno.threat.init.config" },
        includeFilters = @ComponentScan.Filter({Controller.class, Configuration.class}), useDefaultFilters = false)
public class WebConfiguration extends DelegatingWebMvcConfiguration {

    @Bean
    public MessageSource messageSource() {
        final ReloadableResourceBundleMessageSource messageSource = new ReloadableResourceBundleMessageSource();
        messageSource.setBasenames("classpath:com/belbeno/threat/web/error-messages");
        messageSource.setDefaultEncoding("UTF-8");
        return messageSource;
    }

    @Override
    public void configureDefaultServletHandling(DefaultServletHandlerConfigurer configurer) {
        // Requests that no handler matches are forwarded to the servlet container's default
        // servlet, for example for static files.
        configurer.enable();
    }

    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> argumentResolvers) {
        CustomPageableArgumentResolver pageableArgumentResolver = new CustomPageableArgumentResolver();
        // Requests asking for more than 100 items per page are cut down to 100.
        pageableArgumentResolver.setUpperBoundPageLimit(100);
        argumentResolvers.add(pageableArgumentResolver);
        // The paging resolver is added before any resolvers that the delegated configurers add
        // through super.
        super.addArgumentResolvers(argumentResolvers);
    }

    @Bean
    public RequestMappingHandlerMapping requestMappingHandlerMapping() {
        final RequestMappingHandlerMapping handlerMapping = new RequestMappingHandlerMapping();
        // Order 0 makes this mapping be consulted before handler mappings with a higher order
        // value.
        handlerMapping.setOrder(0);
        // Semicolon content is kept in the path so matrix variables stay available.
        handlerMapping.setRemoveSemicolonContent(false);
        handlerMapping.setInterceptors(getInterceptors());
        handlerMapping.setContentNegotiationManager(mvcContentNegotiationManager());
        // With suffix matching off, a mapping for "/items" does not also match "/items.json".
        handlerMapping.setUseSuffixPatternMatch(false);
        handlerMapping.setPathMatcher(new PeriodIgnoringPathMatcher());

        return handlerMapping;
    }

    /**
     * Joins patterns as plain paths when the first one contains a period, instead of
     * treating the period as a file extension.
     */
    private static class PeriodIgnoringPathMatcher extends AntPathMatcher {
        @Override
        public String combine(String pattern1, String pattern2) {
            // For example, "/api.v1" combined with "list" gives "/api.v1/list", and "/api.v1/"
            // with "list" gives "/api.v1/list" with no extra slash.
            if (pattern1.indexOf('.') >= 0) {
                return (pattern1.endsWith("/") || pattern2.startsWith("/") ? pattern1 + pattern2 : pattern1 + '/' + pattern2);
            }
            // Patterns without a period are left to AntPathMatcher's normal combining rules.
            return super.combine(pattern1, pattern2);
        }
    }


}
