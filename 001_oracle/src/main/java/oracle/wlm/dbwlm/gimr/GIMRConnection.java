package oracle.wlm.dbwlm.gimr;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.jdbc.pool.OracleDataSource;
import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.gimr.ConnectStringProvider;
import oracle.wlm.gimr.PasswordFetcher;
import oracle.wlm.gimr.ProviderReturn;
import oracle.wlm.rulefacts.DataCollectionError;
import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.datacollection.SystemHistory;
import oracle.wlm.servercommon.topology.PhysDomain;
import oracle.wlm.servercommon.util.TestHookDispatcher;
import oracle.wlm.util.TimeSource;

/**
 * A connection, as user QOS, to the management database (GIMR) of one physical domain. It opens
 * on first use and after a failure; an empty connect string means the domain has no GIMR.
 */
public abstract class GIMRConnection
{
  /**
   * The error number of every "tablespace is full" error (ORA-1536, 1653, 1654, 1688).
   */
  public static final int GIMR_OUT_OF_SPACE = 1006;
  private static final List<Integer> OUT_OF_SPACE_ERRORS = Arrays.asList(1536, 1653, 1654, 1688);
  private static final String QOS_USER = "QOS";
  private static final int LOGIN_TIMEOUT = 4;

  protected final WLMLogger m_DBWLMLogger;
  protected Connection m_SQLConnection = null;
  protected boolean m_GIMRConfigured = true;
  protected GIMRCapabilityFetcher m_GIMRCapFetcher;
  private final PasswordFetcher m_passwordFetcher;
  private final ConnectStringProvider m_connectStringProvider;
  private final PhysDomain m_physDomain;

  public GIMRConnection(PasswordFetcher passwordFetcher, ConnectStringProvider connectStringProvider,
      GIMRCapabilityFetcher capFetcher, PhysDomain physDomain, WLMLogger logger, TimeSource timeSource,
      TestHookDispatcher testHook)
  {
    m_passwordFetcher = passwordFetcher;
    m_connectStringProvider = connectStringProvider;
    m_GIMRCapFetcher = capFetcher;
    m_physDomain = physDomain;
    m_DBWLMLogger = logger;
  }

  /**
   * Runs the operations in one cycle; errors come back as DataCollectionError rows.
   */
  public abstract SystemHistory executeGIMRCycle(GIMROperations operations, CycleId cycleId);

  /**
   * Opens the connection unless it is open. Returns the error that kept it closed, or null; with
   * no GIMR configured it returns null and leaves m_GIMRConfigured false.
   */
  protected DataCollectionError ensureOpenConnection(CycleId cycleId)
  {
    try
    {
      if (m_SQLConnection != null && !m_SQLConnection.isClosed())
        return null;
    }
    catch (SQLException e)
    {
      m_SQLConnection = null;
    }
    ProviderReturn cs = m_connectStringProvider.getGIMRConnectString(cycleId, m_physDomain);
    if (cs.isErrorReturn())
      return cs.getError();
    m_GIMRConfigured = !cs.getConnectString().isEmpty();
    if (!m_GIMRConfigured)
      return null;
    ProviderReturn pw = m_passwordFetcher.getGIMRPassword(cycleId, m_physDomain);
    if (pw.isErrorReturn())
      return pw.getError();
    try
    {
      OracleDataSource ods = new OracleDataSource();
      ods.setURL(cs.getConnectString());
      ods.setUser(QOS_USER);
      ods.setPassword(new String(pw.getPassword()));
      ods.setLoginTimeout(LOGIN_TIMEOUT);
      m_SQLConnection = ods.getConnection();
      return null;
    }
    catch (SQLException e)
    {
      m_DBWLMLogger.log(WLMLogger.WLMLogLevel.WARNING, "Cannot connect to the GIMR", e);
      return new DataCollectionError(cycleId, m_physDomain.getId(), DataCollectionError.ErrorType.GIMR,
          e.getErrorCode(), e.getMessage());
    }
  }

  /**
   * Rolls back what the failed operation did and turns the exception into an error row. A full
   * tablespace gets the number GIMR_OUT_OF_SPACE; a connection that cannot roll back is closed.
   */
  protected List<DataCollectionError> handleGIMRException(Exception e, CycleId cycleId)
  {
    m_DBWLMLogger.log(WLMLogger.WLMLogLevel.WARNING, "GIMR operation failed", e);
    int errorNum = -1;
    if (e instanceof SQLException)
    {
      errorNum = ((SQLException) e).getErrorCode();
      if (OUT_OF_SPACE_ERRORS.contains(errorNum))
        errorNum = GIMR_OUT_OF_SPACE;
    }
    if (m_SQLConnection != null)
    {
      try
      {
        m_SQLConnection.rollback();
      }
      catch (SQLException re)
      {
        close();
      }
    }
    return Collections.singletonList(new DataCollectionError(cycleId, m_physDomain.getId(),
        DataCollectionError.ErrorType.GIMR, errorNum, e.getMessage()));
  }

  protected void close(Statement statement)
  {
    if (statement != null)
    {
      try
      {
        statement.close();
      }
      catch (SQLException e)
      {
        m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "Closing a GIMR statement failed", e);
      }
    }
  }

  public void close()
  {
    if (m_SQLConnection != null)
    {
      try
      {
        m_SQLConnection.close();
      }
      catch (SQLException e)
      {
        m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "Closing the GIMR connection failed", e);
      }
      m_SQLConnection = null;
    }
  }
}
