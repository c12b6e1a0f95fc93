/*
 * Stand-in for the maker's JDBC result set type, over H2 (see oracle.jdbc.pool.OracleDataSource).
 */
package oracle.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.TIMESTAMPTZ;

public interface OracleResultSet extends ResultSet
{
  /**
   * The TIMESTAMP WITH TIME ZONE value of the column, or null.
   */
  public TIMESTAMPTZ getTIMESTAMPTZ(int columnIndex) throws SQLException;

  /**
   * The value of the column as the maker's SQL type: a BINARY_DOUBLE for a floating point
   * column, null for SQL NULL, else the JDBC value.
   */
  public Object getOracleObject(String columnLabel) throws SQLException;
}
