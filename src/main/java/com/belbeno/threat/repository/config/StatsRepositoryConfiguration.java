/*
 * Spring configuration that wires JPA for the threat persistence unit. It scans
 * com.belbeno.threat.repository for repositories and binds them to the beans named
 * threatEntityManagerFactory and threatTransactionManagerFactory. The entity manager factory takes
 * its data source from the injected DataSourceFactory and its Hibernate settings from
 * jpaPropertyMap. The transaction manager wraps that same factory.
 */
package com.belbeno.threat.repository.config;

import com.belbeno.jdbc.migration.SchemaMigrationUnit;
import com.belbeno.jdbc.support.config.DataSourceFactory;

import java.sql.SQLException;
import java.util.Properties;

import javax.persistence.EntityManagerFactory;
import javax.validation.Validator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.orm.hibernate4.HibernateExceptionTranslator;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.JpaVendorAdapter;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.validation.beanvalidation.LocalValidatorFactoryBean;

@Configuration
@EnableTransactionManagement
@EnableJpaRepositories(value = "com.belbeno.threat.repository", entityManagerFactoryRef = "threatEntityManagerFactory", transactionManagerRef = "threatTransactionManagerFactory")
public class StatsRepositoryConfiguration
{
    @Autowired
    private DataSourceFactory m_dataSourceFactory;

    @Bean
    public Validator validator()
    {
        final LocalValidatorFactoryBean factory = new LocalValidatorFactoryBean();
        // The factory bean is created by hand rather than registered, so it must be initialised
        // here before getValidator can return a usable validator.
        factory.afterPropertiesSet();
        return factory.getValidator();
    }

    @Bean
    public HibernateExceptionTranslator exceptionTranslator()
    {
        return new HibernateExceptionTranslator();
    }

    @Bean
    public JpaVendorAdapter jpaVendorAdapter()
    {
        return new HibernateJpaVendorAdapter();
    }

    @Bean
    public Properties jpaPropertyMap()
    {
        final Properties properties = new Properties();
        // The schema is managed by schema migration; Hibernate only validates it
        properties.put("hibernate.hbm2ddl.auto", "validate");
        // The dialect is fixed to PostgreSQL, so Hibernate generates PostgreSQL SQL whatever
        // database the data source points at.
        properties.put("hibernate.dialect", "org.hibernate.dialect.PostgreSQLDialect");
        return properties;
    }

    @Bean (name = "threatEntityManagerFactory")
    public EntityManagerFactory entityManagerFactory() throws SQLException
    {
        final LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
        // The data source is built from a SchemaMigrationUnit. Hibernate's validate mode then
        // checks the entity mappings against the resulting schema.
        factory.setDataSource(
                m_dataSourceFactory.createDataSource(new SchemaMigrationUnit("centrics",
                        "com.belbeno.jdbc.support.migration")));
        factory.setJpaVendorAdapter(jpaVendorAdapter());
        // Only entities under com.belbeno.threat.model are mapped, without a persistence.xml.
        factory.setPackagesToScan("com.belbeno.threat.model");
        factory.setJpaProperties(jpaPropertyMap());
        factory.setPersistenceUnitName("threat");
        // The factory bean is not Spring-managed, so afterPropertiesSet must run before getObject,
        // which otherwise has no factory to return.
        factory.afterPropertiesSet();
        return factory.getObject();
    }

    @Bean (name = "threatTransactionManagerFactory")
    public JpaTransactionManager transactionManager() throws SQLException {
        final JpaTransactionManager txManager = new JpaTransactionManager();
        // Within a @Configuration class, Spring intercepts this call and returns the existing
        // singleton factory instead of building a second one.
        txManager.setEntityManagerFactory(entityManagerFactory());
        return txManager;
    }
}
