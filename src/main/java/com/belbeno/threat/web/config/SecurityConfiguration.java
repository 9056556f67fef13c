package com.belbeno.threat.web.config;

import com.belbeno.nex.container.GrantedAuthorities;
import com.belbeno.spring.mvc.request.condition.RequestConditionFactory;
import com.belbeno.spring.security.filter.DoubleSubmitCookieCSRFilter;
import com.belbeno.spring.security.matcher.RequestConditionRequestMatcherAdapter;
import com.belbeno.spring.security.matcher.RequestMatcherFactory;
import com.belbeno.spring.security.session.DoubleSubmitCookieCSRFTokenProvider;
import com.belbeno.threat.web.security.HttpErrorResponseInvalidSessionStrategy;
import com.belbeno.threat.web.security.UserResponseAuthenticationSuccessHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;
import org.springframework.security.web.csrf.CsrfFilter;
import org.springframework.security.web.session.InvalidSessionAccessDeniedHandler;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.multipart.support.StandardServletMultipartResolver;
import org.springframework.web.util.UrlPathHelper;

/**
 * Spring Security requires this order to differ from every other WebSecurityConfigurerAdapter in
 * the context.
 */
@Configuration
@EnableWebSecurity
@EnableGlobalMethodSecurity
@Order(99)
public class SecurityConfiguration extends WebSecurityConfigurerAdapter {

    /**
     * Registered with HttpSecurity in configure(). Which credentials are accepted, for both form
     * login and HTTP Basic, depends on this injected provider.
     */
    @Autowired
    private AuthenticationProvider m_authenticationProvider;

    /**
     * Supplies the factory that configure() uses to build the HTTP-method condition and the path
     * whitelist that decide which requests the CSRF filter checks.
     */
    @Bean
    public RequestConditionFactory requestConditionFactory() {
        return new RequestConditionFactory(new UrlPathHelper(), new AntPathMatcher());
    }

    /**
     * No default failure URL is set, so a failed form login answers 401 instead of redirecting.
     */
    @Bean
    public SimpleUrlAuthenticationFailureHandler loginFailureHandler() {
        // Wired in as the form login failure handler for POSTs to /login.
        return new SimpleUrlAuthenticationFailureHandler();
    }

    /**
     * Set as the form login success handler, so a successful login at /login gets this handler's
     * response instead of the default redirect.
     */
    @Bean
    public UserResponseAuthenticationSuccessHandler loginSuccessHandler() {
        return new UserResponseAuthenticationSuccessHandler();
    }

    /**
     * The token is tied to the cookie named by SESSION_ID_NAME, the same cookie removed on logout.
     */
    @Bean
    public DoubleSubmitCookieCSRFTokenProvider csrfTokenProvider() {
        // Handed to the double-submit-cookie filter, which uses it to check the token on
        // state-changing requests.
        return new DoubleSubmitCookieCSRFTokenProvider(
                SESSION_ID_NAME, "token");
    }

    /**
     * InvalidSessionAccessDeniedHandler hands every access denial to the invalid-session strategy.
     * CSRF failures from the custom filter and authorization denials from exception handling
     * therefore get the same response. Both places call this method, so they share one instance.
     */
    @Bean
    public AccessDeniedHandler accessDeniedHandler() {
        return new InvalidSessionAccessDeniedHandler(new HttpErrorResponseInvalidSessionStrategy());
    }

    @Override
    protected void configure(final HttpSecurity http) throws Exception {
        //@formatter:off
            http.headers().contentTypeOptions().xssProtection().and().csrf().disable()
                    .addFilterBefore(new DoubleSubmitCookieCSRFilter(RequestMatcherFactory.and(
                                    RequestConditionRequestMatcherAdapter.matcher(
                                            //Methods that require token
                                            requestConditionFactory().methods(RequestMethod.PUT, RequestMethod.DELETE, RequestMethod.POST)
                                    ),
                                    RequestMatcherFactory.not(
                                            RequestMatcherFactory.or(
                                                    //Paths whitelisted which do not require token validation
                                                    RequestConditionRequestMatcherAdapter.matcher(
                                                            requestConditionFactory().paths("/login")
                                                    )
                                            )
                                    )
                            ),
                            new StandardServletMultipartResolver(),
                            csrfTokenProvider(),
                            accessDeniedHandler()), CsrfFilter.class)
                    .exceptionHandling().accessDeniedHandler(accessDeniedHandler())
                .and().authenticationProvider(m_authenticationProvider)
                    .authorizeRequests()
                        .antMatchers("/",
                                "/index.html",
                                "/error.jsp",
                                "/css/**",
                                "/img/**",
                                "/js/**",
                                "/locales/**",
                                "/templates/**",
                                "/vendor/**").permitAll()
                        //For api
                        .antMatchers("/api/**").hasAuthority(GrantedAuthorities.CONTROLS_INSIGHT_AUTHORITY.getAuthority())
                        .antMatchers("/**").hasAuthority(GrantedAuthorities.CONTROLS_INSIGHT_AUTHORITY.getAuthority())
                        .and().httpBasic()
                .and()
                    .logout()
                        .logoutSuccessUrl("/")
                        .logoutUrl("/logout")
                        .deleteCookies(SESSION_ID_NAME)
                        .invalidateHttpSession(true)
                .and()
                    .formLogin()
                        .loginPage("/")
                        .usernameParameter("username")
                        .passwordParameter("password")
                        .loginProcessingUrl("/login")
                        .successHandler(loginSuccessHandler())
                        .failureHandler(loginFailureHandler())
                        .permitAll()
                .and()
                    .sessionManagement()
                        .enableSessionUrlRewriting(false)
                        .sessionFixation().changeSessionId()
                        .sessionCreationPolicy(SessionCreationPolicy.IF_REQUIRED)
                        .maximumSessions(-1) //allow unlimited concurrent sessions
                        .expiredUrl("/");
        //@formatter:on
    }

    /**
     * Used both by the CSRF token provider and by logout's cookie deletion. Both must name the
     * same cookie.
     */
    private static final String SESSION_ID_NAME = "nexposeCCSessionID";
}
