// Stand-in for the host framework (stubs/): SQL dialect of an SQL dataset.
package pt.bratevex.dif.model.sql;

/**
 * SQL dialect of an SQL dataset.
 */
public enum SQLDialect {
	ORACLE,
	PostgreSQL,
	MySQL
}
