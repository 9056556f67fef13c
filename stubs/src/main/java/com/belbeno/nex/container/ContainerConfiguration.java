// Stand-in for the host container's configuration (not available here): the beans the container
// hands the app, here its stand-ins: the data source factory, the asset store and scanner console,
// and the sign-in with its global authentication.
package com.belbeno.nex.container;

import com.belbeno.asset.service.JsonAssetStore;
import com.belbeno.jdbc.support.config.DataSourceFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.authentication.configurers.GlobalAuthenticationConfigurerAdapter;

@Configuration
public class ContainerConfiguration
{
	@Bean
	public DataSourceFactory dataSourceFactory()
	{
		return new DataSourceFactory();
	}

	@Bean(initMethod = "startPolling")
	public JsonAssetStore assetStore()
	{
		return new JsonAssetStore(m_environment.getProperty(JsonAssetStore.DATA_FILE_PROPERTY));
	}

	@Bean
	public AuthenticationProvider authenticationProvider()
	{
		return new StubAuthenticationProvider();
	}

	/** The container's global authentication, which the services' method security asks. */
	@Bean
	public GlobalAuthenticationConfigurerAdapter globalAuthentication()
	{
		return new GlobalAuthenticationConfigurerAdapter()
		{
			@Override
			public void init(AuthenticationManagerBuilder auth)
			{
				auth.authenticationProvider(authenticationProvider());
			}
		};
	}

	@Autowired
	private Environment m_environment;
}
