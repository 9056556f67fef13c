// Stand-in for the host container's JDBC support (not available here): a pooled PostgreSQL
// DataSource whose connections use the unit's schema, migrated with Flyway before it is handed out.
package com.belbeno.jdbc.support.config;

import com.belbeno.jdbc.migration.SchemaMigrationUnit;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.flywaydb.core.Flyway;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings come from the system properties db.url, db.user and db.password, else from the
 * environment variables DB_URL, DB_USER and DB_PASSWORD, else the defaults below. The database
 * itself must exist; the schema is created by Flyway when missing.
 */
public class DataSourceFactory
{
	public DataSource createDataSource(SchemaMigrationUnit unit) throws SQLException
	{
		HikariConfig config = new HikariConfig();
		config.setJdbcUrl(setting("db.url", "jdbc:postgresql://127.0.0.1:5432/security"));
		config.setUsername(setting("db.user", "postgres"));
		config.setPassword(setting("db.password", ""));
		// Sets the search path of every pooled connection; the entities use unqualified names.
		config.setSchema(unit.getSchema());
		config.setPoolName("pool-" + unit.getSchema());
		HikariDataSource dataSource = new HikariDataSource(config);
		ms_logger.info("Migrating schema {} of {}", unit.getSchema(), config.getJdbcUrl());
		Flyway.configure()
				.dataSource(dataSource)
				.schemas(unit.getSchema())
				.createSchemas(true)
				.locations("classpath:" + unit.getMigrationLocation().replace('.', '/'))
				.load()
				.migrate();
		return dataSource;
	}

	private static String setting(String name, String defaultValue)
	{
		String value = System.getProperty(name);
		if (value == null)
		{
			value = System.getenv(name.toUpperCase().replace('.', '_'));
		}
		return value != null ? value : defaultValue;
	}

	private static final Logger ms_logger = LoggerFactory.getLogger(DataSourceFactory.class);
}
