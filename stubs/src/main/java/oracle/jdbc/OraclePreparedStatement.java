/*
 * Stand-in for the maker's JDBC prepared statement type, over H2 (see
 * oracle.jdbc.pool.OracleDataSource): a BINARY_DOUBLE bind is a double.
 */
package oracle.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface OraclePreparedStatement extends PreparedStatement
{
  public void setBinaryDouble(int parameterIndex, double value) throws SQLException;
}
