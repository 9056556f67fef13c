/*
 * Registers ProductVersionList and VersionChecker as Spring beans, so the checker's fields get
 * autowired and its startup update runs.
 */
package com.belbeno.threat.init.config;

import com.belbeno.threat.init.ProductVersionList;
import com.belbeno.threat.init.VersionChecker;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class InitConfig
{
    @Bean
    public ProductVersionList productVersionList()
    {
        return new ProductVersionList();
    }
    
    @Bean
    public VersionChecker versionChecker()
    {
        return new VersionChecker();
    }
}
