/*
 * Stand-in for the maker's JDBC callable statement type, over H2 (see
 * oracle.jdbc.pool.OracleDataSource).
 */
package oracle.jdbc;

import java.sql.CallableStatement;

public interface OracleCallableStatement extends CallableStatement, OraclePreparedStatement
{
}
