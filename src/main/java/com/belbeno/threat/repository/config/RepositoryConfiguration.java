/*
 * Sets up the JPA layer for the threat module, binding the Spring Data repositories in the
 * repository package to the entity manager factory and transaction manager named here. The entity
 * manager factory takes its data source from the injected DataSourceFactory for a schema migration
 * unit. It scans the model package for entities and runs Hibernate with the PostgreSQL dialect and
 * schema validation.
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
import org.springframework.core.env.Environment;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.orm.hibernate4.HibernateExceptionTranslator;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.JpaVendorAdapter;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.validation.beanvalidation.LocalValidatorFactoryBean;

/**
 * This class configures the repository layer.
 *
 */
@Configuration
@EnableTransactionManagement
@EnableJpaRepositories(value = "com.belbeno.threat.repository",
        entityManagerFactoryRef = "threatEntityManagerFactory",
        transactionManagerRef = "threatTransactionManagerFactory")
public class RepositoryConfiguration {

    /**
     * The factory bean is built by hand rather than registered, so afterPropertiesSet must be
     * called here to create the validator that getValidator returns.
     */
    @Bean
    public Validator validator() {
        LocalValidatorFactoryBean factory = new LocalValidatorFactoryBean();
        factory.afterPropertiesSet();
        return factory.getValidator();
    }

    @Bean
    public HibernateExceptionTranslator exceptionTranslator() {
        return new HibernateExceptionTranslator();
    }

    @Bean
    public JpaVendorAdapter jpaVendorAdapter() {
        return new HibernateJpaVendorAdapter();
    }

    @Bean
    public Properties jpaPropertyMap() {
        final Properties properties = new Properties();
        // "validate" makes Hibernate check the mapped entities against the existing tables at
        // startup and fail on a mismatch, without creating or altering anything, so the schema
        // must already exist.
        properties.put("hibernate.hbm2ddl.auto", "validate");
        properties.put("hibernate.dialect", "org.hibernate.dialect.PostgreSQLDialect");
        return properties;
    }

    @Bean(name = "threatEntityManagerFactory")
    public EntityManagerFactory entityManagerFactory() throws SQLException {
        // The data source comes from the injected DataSourceFactory for the given migration unit,
        // and any SQLException from creating it propagates out of this method.
        final LocalContainerEntityManagerFactoryBean factory =
                new LocalContainerEntityManagerFactoryBean();
        // create the datasource for requested schema
        factory.setDataSource(m_dataSourceFactory.createDataSource(new SchemaMigrationUnit("centrics",
                "com.belbeno.jdbc.support.migration")));
        factory.setJpaVendorAdapter(jpaVendorAdapter());
        factory.setPackagesToScan("com.belbeno.threat.model");
        factory.setJpaProperties(jpaPropertyMap());
        factory.setPersistenceUnitName("threat");
        // Because this factory bean is not managed by Spring, afterPropertiesSet has to be called
        // by hand to build the EntityManagerFactory; without it getObject has nothing to return.
        factory.afterPropertiesSet();

        return factory.getObject();
    }

    @Bean(name = "threatTransactionManagerFactory")
    public JpaTransactionManager transactionManager() throws SQLException {
        JpaTransactionManager txManager = new JpaTransactionManager();
        // Within a @Configuration class Spring routes this call to the existing singleton bean, so
        // the transaction manager shares the repositories' factory instead of building a second
        // one.
        txManager.setEntityManagerFactory(entityManagerFactory());
        return txManager;
    }

    @Autowired
    private Environment m_environment;

    @Autowired
    private DataSourceFactory m_dataSourceFactory;
}
