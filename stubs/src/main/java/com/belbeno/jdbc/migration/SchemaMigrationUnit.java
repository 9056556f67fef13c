// Stand-in for the host container's schema migration unit (not available here): names a database
// schema and the class path package holding the migration scripts that build it.
package com.belbeno.jdbc.migration;

public class SchemaMigrationUnit
{
	public SchemaMigrationUnit(String schema, String migrationLocation)
	{
		m_schema = schema;
		m_migrationLocation = migrationLocation;
	}

	public String getSchema()
	{
		return m_schema;
	}

	/**
	 * The package of the scripts, dotted ("com.belbeno.jdbc.support.migration").
	 */
	public String getMigrationLocation()
	{
		return m_migrationLocation;
	}

	private final String m_schema;
	private final String m_migrationLocation;
}
