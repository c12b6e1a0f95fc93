package oracle.wlm.dispersion.sensor.collectors;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import oracle.jdbc.pool.OracleDataSource;
import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.dispersion.config.DispersionConfig;
import oracle.wlm.dispersion.infra.DispersionContext;
import oracle.wlm.dispersion.sensor.data.SensorCollectionError;

/**
 * Dispersion base sql collector
 */
public abstract class DispersionSqlCollector extends DispersionCommonCollector {
  /* login timeout in seconds, passed to OracleDataSource.setLoginTimeout(int) */
  private static final String LOGIN_TIMEOUT_KEY = "oracle.wlm.dispersion.runtime.collector.sql.login_timeout";
  private static final int DEFAULT_LOGIN_TIMEOUT = 4; //seconds

  /* read timeout in milliseconds, passed as the oracle.jdbc.ReadTimeout connection property */
  private static final String READ_TIMEOUT_KEY = "oracle.wlm.dispersion.runtime.collector.sql.read_timeout";
  private static final int DEFAULT_READ_TIMEOUT = 4000; //millisecond

  protected Connection m_sqlConn;

  /**
   * Constructs DispersionSqlCollector
   * @param endPoint dispersion name
   * @param context the context in which this collector is running
   * @param provider the provider managing this collector
   */
  protected DispersionSqlCollector(String endPoint, DispersionContext context,
                                   DispersionCollectorProvider<? extends DispersionCollector> provider) {
    super(endPoint, context, provider);
  }

  /**
   * Connect to underlying DB
   * @throws Exception
   */
  @Override
  public boolean connect() throws Exception {
    // An already open connection is reused, so repeated calls never open a second one.
    if(isConnectionOpen()) {
      return true;
    }

    DispersionCollectorProvider.ConnectionInfo connInfo = m_provider.getConnectionInfo(getEndPoint());
    // When the provider has no connection details for this endpoint, report failure without
    // touching m_sqlConn.
    if (!connInfo.isConnectionAvailable()) {
      return false;
    }

    OracleDataSource ods = new OracleDataSource();
    ods.setURL(connInfo.getConnStr());
    ods.setUser(connInfo.getUser());
    ods.setPassword(new String(connInfo.getPasswd()));

    int loginTimeout = DEFAULT_LOGIN_TIMEOUT;
    if (DispersionConfig.getProperties().containsKey(LOGIN_TIMEOUT_KEY)) {
      // A configured value that is not an integer makes connect throw NumberFormatException.
      loginTimeout = Integer.valueOf(DispersionConfig.getProperties().getProperty(LOGIN_TIMEOUT_KEY));
    }
    ods.setLoginTimeout(loginTimeout);

    Properties prop = new Properties();
    int readTimeout = DEFAULT_READ_TIMEOUT;
    if (DispersionConfig.getProperties().containsKey(READ_TIMEOUT_KEY)) {
      readTimeout = Integer.valueOf(DispersionConfig.getProperties().getProperty(READ_TIMEOUT_KEY));
    }
    // The driver takes this property as a string in milliseconds, so the default 4000 is four
    // seconds.
    prop.put("oracle.jdbc.ReadTimeout", String.valueOf(readTimeout));
    ods.setConnectionProperties(prop);

    m_sqlConn = ods.getConnection();
    // Every connect warning is logged first, including the one cleared just below.
    if (m_sqlConn.getWarnings() != null) {
      m_context.getLogger().log(WLMLogger.WLMLogLevel.WARNING,
          m_sqlConn.getWarnings().getLocalizedMessage());
      if (28002 == m_sqlConn.getWarnings().getErrorCode()) { //suppress the warning of 'password will expire in ...'
        m_sqlConn.clearWarnings();
      }
    }
    // Auto-commit is off, so subclass work stays in one transaction until it is committed or
    // rolled back by rollbackAndDisconnect.
    m_sqlConn.setAutoCommit(false);
    return true;
  }

  protected boolean isConnectionOpen() throws SQLException {
    return  m_sqlConn != null && !m_sqlConn.isClosed();
  }

  @Override
  public void handleCollectionError(SensorCollectionError sce, Throwable cause) {
    super.handleCollectionError(sce, cause);
    // Runs after the base class records the error. The connection is kept open unless the rollback
    // itself fails.
    rollbackAndDisconnect();
  }

  private void rollbackAndDisconnect() {
    // Without a connection there is no transaction to roll back.
    if (m_sqlConn != null) {
      try {
        // This rollback is called for any Throwable, including UncheckedExceptions.
        // In that case, we still need to try and rollback in any case.
        m_sqlConn.rollback();
      } catch (SQLException sqle) {
        m_context.getLogger().log(WLMLogger.WLMLogLevel.SEVERE, "SQLException while rolling back: "
            + sqle.getMessage(), sqle);
        // If we cannot rollback, drop the connection.
        disconnect();
      }
    }
  }

  /**
   * Disconnect from underlying DB
   */
  @Override
  public void disconnect() {
    try {
      // Returning here still runs the finally block, so a closed connection is also set to null.
      if (!isConnectionOpen()) {
        return;
      }
      if (m_sqlConn != null) {
        m_sqlConn.close();
      }
    }
    catch (SQLException sqle) {
      m_context.getLogger().log(WLMLogger.WLMLogLevel.SEVERE,"SQLException while disconnecting: " + sqle.getMessage(), sqle);
    }
    finally {
      // Always cleared, even when close throws, so the next connect opens a fresh connection.
      m_sqlConn = null;
    }
  }

  /**
   * Null or already closed statements are ignored. Close errors are logged, never thrown.
   */
  protected void close(Statement stmt) {
    try {
      if (stmt != null && !stmt.isClosed()) {
        stmt.close();
      }
    } catch (SQLException sqle) {
      m_context.getLogger().log(WLMLogger.WLMLogLevel.SEVERE,"SQLException while closing: " + sqle.getMessage(), sqle);
    }
  }
}
