/*
 * Stand-in for the maker's JDBC data source. It opens H2 file databases in Oracle mode instead of
 * reaching a database server: the thin URL "jdbc:oracle:thin:@//host[:port]/service[/instance]"
 * opens $STUB_STATE/db/<instance>, or $STUB_STATE/db/<service> when no instance is named
 * (STUB_STATE defaults to ${TMPDIR:-/tmp}/stub-state). Host and port are not used. A database
 * that does not exist is not created. H2 errors on connecting and on statements come out as the
 * ORA error numbers of the same faults; other H2 errors keep H2's number. Statements and result sets
 * are the maker's types of oracle.jdbc, and a PL/SQL function call runs as an H2 call (see wrap).
 */
package oracle.jdbc.pool;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.OffsetDateTime;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.sql.BINARY_DOUBLE;
import oracle.sql.TIMESTAMPTZ;

public class OracleDataSource
{
  private static final String PREFIX = "jdbc:oracle:thin:@";
  private static final Pattern PLSQL_FUNCTION_CALL =
      Pattern.compile("(?is)\\s*begin\\s*\\?\\s*:=\\s*([\\w$#.]+)\\.([\\w$#]+)\\s*\\((.*)\\)\\s*;\\s*end\\s*;\\s*");

  private String m_url;
  private String m_user;
  private String m_password;
  private Properties m_connectionProperties = new Properties();

  public OracleDataSource() throws SQLException
  {
  }

  public void setURL(String url)
  {
    m_url = url;
  }

  public void setUser(String user)
  {
    m_user = user;
  }

  public void setPassword(String password)
  {
    m_password = password;
  }

  /**
   * H2 opens local files, so there is no login to wait for.
   */
  public void setLoginTimeout(int seconds)
  {
  }

  /**
   * oracle.jdbc.ReadTimeout (milliseconds) becomes H2's query timeout.
   */
  public void setConnectionProperties(Properties properties)
  {
    m_connectionProperties = properties;
  }

  public Connection getConnection() throws SQLException
  {
    if (m_url == null || !m_url.startsWith(PREFIX))
      throw new SQLException("ORA-17067: not a thin URL: " + m_url, "99999", 17067);
    String[] parts = m_url.substring(PREFIX.length()).replaceFirst("^//", "").split("/");
    if (parts.length < 2)
      throw new SQLException("ORA-17067: no service name in " + m_url, "99999", 17067);
    String db = parts.length > 2 ? parts[2] : parts[1];
    String state = System.getenv("STUB_STATE");
    if (state == null || state.isEmpty())
      state = Paths.get(System.getProperty("java.io.tmpdir"), "stub-state").toString();
    StringBuilder h2 = new StringBuilder("jdbc:h2:file:")
        .append(Paths.get(state, "db", db).toAbsolutePath())
        .append(";MODE=Oracle;NON_KEYWORDS=VALUE;IFEXISTS=TRUE");
    String readTimeout = m_connectionProperties.getProperty("oracle.jdbc.ReadTimeout");
    if (readTimeout != null)
      h2.append(";QUERY_TIMEOUT=").append(readTimeout);
    try
    {
      return wrap(DriverManager.getConnection(h2.toString(), m_user, m_password), Connection.class);
    }
    catch (SQLException e)
    {
      throw toOracle(e);
    }
  }

  /**
   * A proxy that turns the SQLExceptions of the target, and of the statements and result sets it
   * gives, into ORA errors. Statements and result sets are the maker's types (OracleCallableStatement,
   * OraclePreparedStatement, OracleResultSet), and prepareCall takes a PL/SQL block "begin ? :=
   * a.b.f(args); end;" as the call "{? = call a.b_f(args)}" that H2 runs.
   */
  private static <T> T wrap(Object target, Class<T> type)
  {
    Class<?> proxyType = type == CallableStatement.class ? OracleCallableStatement.class
        : type == PreparedStatement.class ? OraclePreparedStatement.class
        : type == ResultSet.class ? OracleResultSet.class : type;
    return type.cast(Proxy.newProxyInstance(OracleDataSource.class.getClassLoader(),
        new Class<?>[] { proxyType }, (proxy, method, args) -> {
          Object result;
          try
          {
            switch (method.getName())
            {
              case "setBinaryDouble":
                ((PreparedStatement) target).setDouble((Integer) args[0], (Double) args[1]);
                return null;
              case "getTIMESTAMPTZ":
                OffsetDateTime t = ((ResultSet) target).getObject((Integer) args[0], OffsetDateTime.class);
                return t == null ? null : new TIMESTAMPTZ(t);
              case "getOracleObject":
                Object v = ((ResultSet) target).getObject((String) args[0]);
                return v instanceof Double || v instanceof Float ? new BINARY_DOUBLE(((Number) v).doubleValue()) : v;
              case "prepareCall":
                Matcher m = PLSQL_FUNCTION_CALL.matcher((String) args[0]);
                if (m.matches())
                  args[0] = "{? = call " + m.group(1) + "_" + m.group(2) + "(" + m.group(3) + ")}";
                break;
              default:
                break;
            }
            result = method.invoke(target, args);
          }
          catch (InvocationTargetException ite)
          {
            throw ite.getCause() instanceof SQLException ? toOracle((SQLException) ite.getCause())
                : ite.getCause();
          }
          catch (SQLException e)
          {
            throw toOracle(e);
          }
          Class<?> rt = method.getReturnType();
          if (result != null && rt.isInterface()
              && (Statement.class.isAssignableFrom(rt) || ResultSet.class.isAssignableFrom(rt)))
            return wrap(result, rt);
          return result;
        }));
  }

  private static SQLException toOracle(SQLException e)
  {
    int ora;
    String text;
    switch (e.getErrorCode())
    {
      case 28000:
        ora = 1017;
        text = "ORA-01017: wrong user name or password";
        break;
      case 90013:
      case 90146:
        ora = 12514;
        text = "ORA-12514: unknown service";
        break;
      case 90067:
      case 90098:
      case 90121:
        ora = 17002;
        text = "ORA-17002: connection lost";
        break;
      case 42102:
      case 42104:
        ora = 942;
        text = "ORA-00942: no such table or view";
        break;
      default:
        return e;
    }
    return new SQLException(text + " (" + e.getMessage() + ")", e.getSQLState(), ora, e);
  }
}
