/*
 * Reads, writes and prunes quality-of-service history in the GIMR database over a JDBC connection
 * inherited from GIMRConnection. executeGIMRCycle looks at the flags of a GIMROperations request
 * and runs up to three steps in a fixed order: the history query, the lifecycle cleanup, and the
 * history insert. Each step opens the connection if needed and skips all work when GIMR is not
 * configured. Each step also fetches the GIMR capability once per connection object and caches it
 * in a field. Results, the capability and any collection errors go back in a SystemHistory.
 * Infrastructure problem exceptions pass straight through to the caller.
 */
package oracle.wlm.dbwlm.history;

import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.sql.BINARY_DOUBLE;
import oracle.sql.TIMESTAMPTZ;
import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.dbwlm.dbruntime.HistPCMetrics;
import oracle.wlm.dbwlm.dbruntime.HistSPDisplayName;
import oracle.wlm.dbwlm.dbruntime.HistSPSliceMetrics;
import oracle.wlm.dbwlm.gimr.GIMRCapability;
import oracle.wlm.dbwlm.gimr.GIMRCapabilityFetcher;
import oracle.wlm.dbwlm.gimr.GIMRCapabilityFetcherImpl;
import oracle.wlm.dbwlm.gimr.GIMRConnection;
import oracle.wlm.dbwlm.gimr.GIMROperations;
import oracle.wlm.gimr.ConnectStringProvider;
import oracle.wlm.gimr.PasswordFetcher;
import oracle.wlm.rulefacts.DataCollectionError;
import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.datacollection.SystemHistory;
import oracle.wlm.servercommon.datacollection.SystemHistoryImpl;
import oracle.wlm.servercommon.diagnostics.StackDump;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInfrastructureProblemException;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInternalErrorException;
import oracle.wlm.servercommon.topology.PhysDomain;
import oracle.wlm.servercommon.util.TestHookDispatcher;
import oracle.wlm.servercommon.util.TestHookLocation;
import oracle.wlm.util.TimeSource;

/**
 * A GIMR connection to the QOS history schema.
 * Provides methods to query and write history data, and perform cleanup.
 */
public class ArchiverConnection extends GIMRConnection
{
  /**
   * Holds every SQL text this connection runs, one constant per statement. The placeholder order
   * in each string must match the positional setters in the method that binds it. The select takes
   * a start and an end time. The three inserts take 18, 5 and 4 values. The two lifecycle blocks
   * return an integer through parameter 1 and take the schema name in parameter 2.
   */
  private enum ArchiverOperationSQLStatement
  {
    /** Historical Data - Select Statement */
    ARCHIVER_OP_SQL_SELECT_HIST_DATA(
        "SELECT pcm.start_time, " +
        "pcm.end_time as end_time," +
        " pcm.system_name, " +
        "pcm.pc as pc, " +
        "pcm.psm as psm, " +
        "spsm.timestamp as timestamp, " +
        "spsm.system_name as system_name, " +
        "spsm.pc, " +
        "spsm.pool_id as pool_id, " +
        "spsm.slice_name as slice_name, " +
        "spsm.pdb_name as pdb_name, " +
        "spsm.num_observers as num_observers, " +
        "spsm.num_missing as num_missing, " +
        "spsm.req_rate_succ as req_rate_succ, " +
        "spsm.req_rate_other as req_rate_other, " +
        "spsm.response_time as response_time, " +
        "spsm.active_time as active_time, " +
        "spsm.cpu_use as cpu_use, " +
        "spsm.cpu_wait as cpu_wait, " +
        "spsm.io_use as io_use, " +
        "spsm.io_wait as io_wait, " +
        "spsm.gc_use as gc_use, " +
        "spsm.gc_wait as gc_wait, " +
        "spdn.timestamp, " +
        "spdn.system_name, " +
        "spdn.server_pool_id as spdn_pool_id, " +
        "spdn.display_name as display_name " +
       "FROM qos.pc_metrics pcm " +
       "LEFT OUTER JOIN " +
        "qos.sp_slice_metrics spsm " +
        "ON (pcm.pc = spsm.pc AND " +
            "pcm.start_time = spsm.timestamp AND " +
            "pcm.system_name = spsm.system_name) " +
       "LEFT OUTER JOIN " +
        "qos.sp_display_names spdn " +
        "ON (spdn.timestamp = pcm.start_time AND " +
            "pcm.system_name = spdn.system_name) AND " +
           "((spdn.server_pool_id = spsm.pool_id OR " +
             "spsm.pool_id is NULL) AND " +
             "spdn.server_pool_id NOT LIKE '%/Free') " +
       "WHERE pcm.start_time >= ? AND " +
             "pcm.start_time <= ? " +
             "ORDER BY pcm.start_time"),

    /** Historical Data - Insert Statements */
    ARCHIVER_OP_SQL_INSERT_SP_SLICE_METRICS(
        "INSERT INTO qos.sp_slice_metrics (" +
                      "timestamp, " +
                      "system_name, " +
                      "pc, " +
                      "pool_id, " +
                      "slice_name, " +
                      "pdb_name, " +
                      "num_observers, " +
                      "num_missing, " +
                      "req_rate_succ, " +
                      "req_rate_other, " +
                      "response_time, " +
                      "active_time, " +
                      "cpu_use, " +
                      "cpu_wait, " +
                      "io_use, " +
                      "io_wait, " +
                      "gc_use, " +
                      "gc_wait) " +
        "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, " +
               "?, ?, ?, ?, ?, ?, ?, ?, ?)"),
    /**
     * The five placeholders are bound in writePCMetrics in the column order listed here: start,
     * end, system name, pc and psm.
     */
    ARCHIVER_OP_SQL_INSERT_PC_METRICS(
        "INSERT INTO qos.pc_metrics (" +
                      "start_time, " +
                      "end_time, " +
                      "system_name, " +
                      "pc, " +
                      "psm) " +
        "VALUES(?, ?, ?, ?, ?)"),
    /**
     * The four placeholders are bound in writeSPDisplayNames in this column order.
     */
    ARCHIVER_OP_SQL_INSERT_SP_DISPLAY_NAMES(
        "INSERT INTO qos.sp_display_names (" +
                      "timestamp, " +
                      "system_name, " +
                      "server_pool_id, " +
                      "display_name) " +
        "VALUES(?, ?, ?, ?)"),
    /** Lifecycle - Check Cleanup Statement */
    ARCHIVER_OP_SQL_CHK_CLNUP("begin ? := qos.lifecycle.is_cleanup_required(?); end;"),
    /** Lifecycle - Perform Cleanup Statement */
    ARCHIVER_OP_SQL_DO_CLNUP("begin ? := qos.lifecycle.cleanup(?); end;");

    /** The underlying SQL string for this statement */
    private final String m_SQLStatement;

    /**
     * Constructor
     *
     * @param sql the SQL statement
     */
    ArchiverOperationSQLStatement (String sql)
    {
      m_SQLStatement = sql;
    }

    /**
     * The SQL statement
     *
     * @return The SQL statement
     */
    String sql ()
    {
      return m_SQLStatement;
    }
  }

  /**
   * Holds the capability cached after the first successful getGIMRCap call on this object. The
   * history-support check runs only when the cache is filled, so later calls in the query, insert
   * and cleanup methods reuse it without checking again.
   */
  private GIMRCapability m_gimrCap = null;
  /**
   * Kept so that cleanup can notify listeners when the database reports a successful cleanup; the
   * base class receives the same dispatcher.
   */
  private final TestHookDispatcher m_testHookDispatcher;

  /**
   * Constructs an ArchiverConnection object.
   */
  public ArchiverConnection(PasswordFetcher passwordFetcher,
                            ConnectStringProvider gimrConnStringFetcher,
                            GIMRCapabilityFetcher gimrCapFetcher,
                            PhysDomain gimrPhysd,
                            WLMLogger logger,
                            TimeSource timeSource,
                            TestHookDispatcher testHook)
  {
    // Passes every collaborator to GIMRConnection, which supplies the connection state used here,
    // such as m_SQLConnection, m_GIMRConfigured and m_GIMRCapFetcher.
    super (passwordFetcher, gimrConnStringFetcher, gimrCapFetcher, gimrPhysd, logger, timeSource, testHook);
    m_testHookDispatcher = testHook;
  }

  /**
   * Implementation of base method to perform operations in a GIMR cycle.
   *
   * @param operations
   * @param cycleId
   * @return SystemHistory
   */
  @Override
  public SystemHistory executeGIMRCycle(GIMROperations operations, CycleId cycleId)
  {
    // Starts as an empty history, so a request whose flags select nothing still has a value before
    // the unknown-operation check throws.
    SystemHistory retVal = new SystemHistoryImpl();
    try
    {
      if (operations.doFetchHistMetrics())
      {
        // Each enabled step replaces retVal, so when several flags are set the caller receives
        // only the result of the last step run, in the order query, cleanup, insert.
        retVal = queryHistData(operations, cycleId);
        m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "result from executeFetchHistData is \n" + retVal.toString());
      }

      if (operations.doCleanup())
      {
        retVal = cleanup(operations, cycleId);
        m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "result from clnup is \n" + retVal.toString());
      }

      if (operations.doWriteHistMetrics())
      {
        retVal = insertHistData(operations, cycleId);
        m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "result from insertHistData is \n" + retVal.toString());
      }

      // This check comes after the steps, so it fires only when no flag was set; in that case no
      // database work has been done above.
      if (! operations.doFetchHistMetrics() && ! operations.doWriteHistMetrics() && ! operations.doCleanup())
      {
        m_DBWLMLogger.log(WLMLogger.WLMLogLevel.SEVERE, "Unknown operation: " + operations.toString());
        throw new WLMUncheckedInternalErrorException("Wlmf-3016");
      }

      return retVal;
    }
    catch (WLMUncheckedInfrastructureProblemException wuipe)
    {
      // Infrastructure problems are rethrown unchanged so that the caller, not this class, decides
      // how to react to connection-level failures.
      throw wuipe;
    }
    catch (Exception e)
    {
      // Any other exception is logged with its stack trace and wrapped in an internal error
      // carrying the same code used for an unknown operation.
      m_DBWLMLogger.log(WLMLogger.WLMLogLevel.SEVERE, "Unexpected exception in executeGIMRCycle" + StackDump.getStackTrace(e));
      // No known Archiver internal errors to return to the caller.
      throw new WLMUncheckedInternalErrorException("Wlmf-3016", e);
    }
  }

  /**
   * Queries the persistent store for historical data, for the time range specified in the operations parameter.
   *
   * @param operations
   * @param cycleId
   * @return SystemHistory
   */
  public SystemHistory queryHistData(GIMROperations operations, CycleId cycleId)
  {
    // Converts the request's start and end dates to JDBC Timestamps by copying their millisecond
    // values. The select binds these as the inclusive bounds on pc_metrics.start_time.
    Timestamp startTime = new Timestamp(operations.getStartTime().getTime());
    Timestamp endTime = new Timestamp(operations.getEndTime().getTime());
    List<DataCollectionError> errList = new ArrayList<>();
    SystemHistory retValues = new SystemHistoryImpl();
    // Rows are collected into three separate lists so that the duplicates produced by the outer
    // joins can be filtered before the rows are added to the result.
    List<HistSPDisplayName> displayNameList = new LinkedList<>();
    List<HistSPSliceMetrics> sliceMetricsList = new LinkedList<>();
    List<HistPCMetrics> pcMetricsList = new LinkedList<>();

    // Historical Data - Select Statement.
    String statementStr = ArchiverOperationSQLStatement.ARCHIVER_OP_SQL_SELECT_HIST_DATA.sql();
    m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "GIMR query historical data statement: " + statementStr);

    // The formatter is used only to render the requested time range, to the millisecond, in the
    // log message below.
    SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "ArchiverConnection: queryHistData, operations start time is " +
        sdfDate.format(operations.getStartTime()) + ", operations end time is " + sdfDate.format(operations.getEndTime()));

    OracleCallableStatement cHistQuery = null;
    OracleResultSet rs = null;
    try
    {
      // A non-null error means the connection could not be opened. The error is reported to the
      // caller as a DataCollectionError, and no query is attempted.
      DataCollectionError error = ensureOpenConnection(cycleId);
      if (error != null)
      {
        errList.add(error);
      }
      else if (! m_GIMRConfigured)
      {
        // The query did not throw, but GIMR is not configured.
        // No need to return a capability in this case.  A GIMR connection isn't configured,
        // so there should be no logical reason to configure a cycle with historical
        // data reads or writes.
      }
      else
      {
        // The capability is fetched and checked only the first time. If history metrics are not
        // supported, the internal error thrown here passes through the catch blocks below like any
        // other exception.
        if (m_gimrCap == null)
        {
          m_gimrCap = getGIMRCap(operations, cycleId);
          if (m_gimrCap.getGIMRMetricsHistory() == false)
          {
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.SEVERE, "Capabilities do not support the historical data query operation");
            throw new WLMUncheckedInternalErrorException("Wlmf-3016");
          }
        }

        // The capability is returned with the data so the caller can see what the GIMR instance
        // supports.
        List<GIMRCapability> capList = new ArrayList<>();
        capList.add(m_gimrCap);
        retValues = retValues.addRows(GIMRCapability.class, capList);

        cHistQuery = (OracleCallableStatement)m_SQLConnection.prepareCall(statementStr);

        m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "Archiver connection, fetchHistData: startTime is " + startTime +
            ", endTime is " + endTime);

        cHistQuery.setTimestamp(1,startTime);
        cHistQuery.setTimestamp(2,endTime);
        // Limits the select to 12 seconds, the JDBC timeout unit, so a slow GIMR cannot stall the
        // cycle indefinitely.
        cHistQuery.setQueryTimeout(12);

        rs = (OracleResultSet)cHistQuery.executeQuery();
        // Each row is one pc_metrics entry combined with at most one slice row and at most one
        // display-name row. The left outer joins keep pc rows that have no slices or no names.
        while (rs.next())
        {
          // Parse the result set
          TIMESTAMPTZ t1 = rs.getTIMESTAMPTZ(1);
          TIMESTAMPTZ t2 = rs.getTIMESTAMPTZ(2);
          // The time-zone-aware start and end columns are converted through the connection to
          // java.sql.Date. They are then copied by milliseconds into java.util.Date for
          // CycleId.fromDate.
          Date tsStart = t1.dateValue(m_SQLConnection);
          Date tsEnd = t2.dateValue(m_SQLConnection);
          java.util.Date startDate = new java.util.Date(tsStart.getTime());
          java.util.Date endDate = new java.util.Date(tsEnd.getTime());
          m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "fetchHistData: got timestamp " + startDate);

          // Several selected columns share the label system_name. Lookup by label returns the
          // first one, which is the unaliased pcm.system_name. The same holds for pc, which
          // resolves to pcm.pc.
          String systemName = rs.getString("system_name"); // Get the system_name from the pc_metrics table.
          String pcName = rs.getString("pc");
          // The pool id is read from the display-names table through its alias spdn_pool_id. A
          // null value means the row joined no display name, and the display-name step below is
          // then skipped.
          String poolId = rs.getString("spdn_pool_id"); // Get the pool_id from the sp_display_names table.
          String poolDisplayName = rs.getString("display_name"); // Get the display_name from the sp_display_names table.
          String sliceName = rs.getString("slice_name");
          String pdbName = rs.getString("pdb_name");

          int numPCObservers = rs.getInt("num_observers");
          int numMissing = rs.getInt("num_missing");

          // The psm value comes from pc_metrics and is present on every row. The slice values
          // below are used only when a slice row was joined.
          BINARY_DOUBLE psm = (BINARY_DOUBLE)rs.getOracleObject("psm");

          BINARY_DOUBLE reqRateSuccess = (BINARY_DOUBLE)rs.getOracleObject("req_rate_succ");
          BINARY_DOUBLE reqRateOther = (BINARY_DOUBLE)rs.getOracleObject("req_rate_other");
          BINARY_DOUBLE respTime = (BINARY_DOUBLE)rs.getOracleObject("response_time");
          BINARY_DOUBLE activeTime = (BINARY_DOUBLE)rs.getOracleObject("active_time");
          BINARY_DOUBLE cpuUse = (BINARY_DOUBLE)rs.getOracleObject("cpu_use");
          BINARY_DOUBLE cpuWait = (BINARY_DOUBLE)rs.getOracleObject("cpu_wait");
          BINARY_DOUBLE ioUse = (BINARY_DOUBLE)rs.getOracleObject("io_use");
          BINARY_DOUBLE ioWait = (BINARY_DOUBLE)rs.getOracleObject("io_wait");
          BINARY_DOUBLE gcUse = (BINARY_DOUBLE)rs.getOracleObject("gc_use");
          BINARY_DOUBLE gcWait = (BINARY_DOUBLE)rs.getOracleObject("gc_wait");

          // Only the start CycleId identifies a row for de-duplication and for the slice and
          // display-name objects. The end CycleId is used only by HistPCMetrics.
          CycleId start = CycleId.fromDate(startDate);
          CycleId end = CycleId.fromDate(endDate);
          // A null slice_name means the outer join found no slice for this pc row. In that case no
          // HistSPSliceMetrics is built, and the slice numeric columns are not read as doubles.
          if (sliceName != null)
          {
            // The slice's own pool id is taken from the sp_slice_metrics column pool_id. This is
            // distinct from the display-name pool id held in poolId.
            HistSPSliceMetrics histSPSliceMetrics =
                new HistSPSliceMetrics(start, systemName, pcName, rs.getString("pool_id"), sliceName, pdbName, numPCObservers,
                                       numMissing, reqRateSuccess.doubleValue(), reqRateOther.doubleValue(),
                                       respTime.doubleValue(), activeTime.doubleValue(), cpuUse.doubleValue(),
                                       cpuWait.doubleValue(), ioUse.doubleValue(), ioWait.doubleValue(), gcUse.doubleValue(),
                                       gcWait.doubleValue());

            sliceMetricsList.add(histSPSliceMetrics);
          }
          // Note that it is possible that one PC data value will be represented multiple times in this data set
          // given the outer join of the tables in the query.  Avoid adding duplicate data to the history object.
          boolean dupHistPCMetricsData = false;
          // A pc row repeats once per joined slice or display name. For example, one pc row at
          // time T with slices in pools A and B gives two result rows but only one HistPCMetrics.
          // The match is on pc name, start cycle and system name.
          for (HistPCMetrics hpm: pcMetricsList)
          {
            if (pcName.equals(hpm.getPcName()) &&
                start.equals(hpm.getCycleId()) &&
                systemName.equals(hpm.getSystemName()))
            {
              dupHistPCMetricsData = true;
            }
          }

          if (!dupHistPCMetricsData)
          {
            HistPCMetrics histPCMetrics = new HistPCMetrics(start, end, systemName, pcName, psm.doubleValue());
            pcMetricsList.add(histPCMetrics);
          }

          // When a pc row has no slices, the spsm.pool_id IS NULL branch of the join pairs it with
          // every display name at that time and system. Pools whose id ends in /Free are excluded.
          // For example, three names give three rows and three HistSPDisplayName objects.
          if (poolId != null)
          {
            // Note that it is possible that one display name value will be represented multiple times in this data set
            // given the outer join of the tables in the query.  Avoid adding duplicate data to the history object.
            boolean dupHistSPDisplayNameData = false;
            // A display name counts as a duplicate when it has the same pool id, start cycle and
            // system name as one already collected. This prevents a name joined through several
            // slices from appearing more than once.
            for (HistSPDisplayName dispName: displayNameList)
            {
              if (poolId.equals(dispName.getSpId()) &&
                  start.equals(dispName.getCycleId()) &&
                  systemName.equals(dispName.getSystemName()))
              {
                dupHistSPDisplayNameData = true;
              }
            }

            if (!dupHistSPDisplayNameData)
            {
              HistSPDisplayName dispName = new HistSPDisplayName(start, systemName, poolId, poolDisplayName);
              displayNameList.add(dispName);
            }
          }
        } // while

        // The rows are added only after the whole result set has been read. An exception part-way
        // through therefore leaves the result with the capability and errors only, and no partial
        // data.
        retValues = retValues.addRows(HistSPSliceMetrics.class, sliceMetricsList);
        retValues = retValues.addRows(HistPCMetrics.class, pcMetricsList);
        retValues = retValues.addRows(HistSPDisplayName.class, displayNameList);
      } // if capabilities support the operation.
    }
    catch (WLMUncheckedInfrastructureProblemException wuipe)
    {
      throw wuipe;
    }
    catch (Exception e)
    {
      // handleGIMRException turns any other failure into the error list for this cycle. That list
      // replaces anything collected before.
      errList = handleGIMRException (e, cycleId);
    }
    finally
    {
      // Only the statement is closed here. The connection stays open for later operations on this
      // object.
      close(cHistQuery);
    }

    // Errors are appended after the try block, so they reach the caller both when
    // ensureOpenConnection failed and when an exception was handled.
    if (!errList.isEmpty())
    {
      retValues = retValues.addRows(DataCollectionError.class, errList);
    }

    m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "fetchHistData returning data " + retValues.toString());

    return retValues;
  } // queryHistData

  /**
   * Writes historical data to the persistent store.
   *
   * @param operations
   * @param cycleId
   * @return SystemHistory
   */
  public SystemHistory insertHistData(GIMROperations operations, CycleId cycleId)
  {
    List<DataCollectionError> errList = new ArrayList<>();
    SystemHistory retValues = new SystemHistoryImpl();
    // The rows to persist arrive inside the request's SystemHistory. They are extracted by type
    // before the connection is checked, so an empty type simply yields an empty batch below.
    SystemHistory histData = operations.getSystemHistory();

    List<HistSPSliceMetrics> sliceMetrics = histData.getRows(HistSPSliceMetrics.class);
    List<HistPCMetrics> pcMetrics = histData.getRows(HistPCMetrics.class);
    List<HistSPDisplayName> displayNames = histData.getRows(HistSPDisplayName.class);

    List<GIMRCapability> capList = new ArrayList<>();

    try
    {
      DataCollectionError error = ensureOpenConnection(cycleId);
      if (error != null)
      {
        errList.add(error);
      }
      else if (! m_GIMRConfigured)
      {
        // The query did not throw, but we are not configured for GIMR.  Don't return an error
        // in this case.  No need to return a capability either as this represents a logical
        // error in the setup of the cycle
      }
      else
      {
        // The capability is fetched and checked in the same way as in queryHistData, sharing the
        // same cached field. The first operation to run on this object performs the check.
        if (m_gimrCap == null)
        {
          m_gimrCap = getGIMRCap(operations, cycleId);
          if (m_gimrCap.getGIMRMetricsHistory() == false)
          {
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.SEVERE, "Capabilities do not support the historical data write operation");
            throw new WLMUncheckedInternalErrorException("Wlmf-3016");
          }
        }

        capList.add(m_gimrCap);
        retValues = retValues.addRows(GIMRCapability.class, capList);

        // All three writers disable auto-commit before executing their batches. The commit below
        // therefore covers the slice, pc and display-name inserts together, and an exception in
        // any writer skips the commit.
        writeSPSliceMetrics(sliceMetrics);
        m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "wrote SPSliceMetrics:\n" + Arrays.toString(sliceMetrics.toArray()));
        writePCMetrics(pcMetrics);
        m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "wrote PCMetrics:\n" + Arrays.toString(pcMetrics.toArray()));
        writeSPDisplayNames(displayNames);
        m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "wrote SPDisplayNames:\n" + Arrays.toString(displayNames.toArray()));

        // Commit all inserts as a transaction.
        m_SQLConnection.commit();
      }
    }
    catch (WLMUncheckedInfrastructureProblemException wuipe)
    {
      throw wuipe;
    }
    catch (Exception e)
    {
      // SQL failures from the writers or the commit are converted into DataCollectionErrors here
      // rather than propagated, apart from infrastructure problems.
      errList = handleGIMRException(e, cycleId);
    }

    if (!errList.isEmpty())
    {
      retValues = retValues.addRows(DataCollectionError.class, errList);
    }

    m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "insertHistData returning data " + retValues.toString());

    return retValues;
  }

  /**
   * Private method to write list of SPSliceMetrics objects to the persistent store.
   *
   * @param sliceMetrics
   * @throws SQLException
   */
  private void writeSPSliceMetrics(List<HistSPSliceMetrics> sliceMetrics) throws SQLException
  {
    // Historical Data - Insert sp_slice_metrics Statement.
    String spSliceMetricsStatementStr = ArchiverOperationSQLStatement.ARCHIVER_OP_SQL_INSERT_SP_SLICE_METRICS.sql();
    m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "GIMR insert sp slice metrics statement string is: " + spSliceMetricsStatementStr);
    OraclePreparedStatement pSliceMetricsStmt = null; // Insert sp_slice_metrics statement.
    try
    {
      // prepareCall is used even though this is a plain insert. The result is cast to
      // OraclePreparedStatement to reach setBinaryDouble.
      pSliceMetricsStmt = (OraclePreparedStatement)m_SQLConnection.prepareCall(spSliceMetricsStatementStr);
      // Turning auto-commit off keeps the batch uncommitted until insertHistData commits all three
      // tables at once.
      m_SQLConnection.setAutoCommit(false);
      for (HistSPSliceMetrics h : sliceMetrics)
      {
        // The CycleId is converted to a Timestamp through its Date and millisecond value. The
        // setter indexes 1 to 18 follow the column list of the insert statement.
        pSliceMetricsStmt.setTimestamp(1, new Timestamp(h.getCycleId().toDate().getTime())); // timestamp
        pSliceMetricsStmt.setString(2, h.getSystemName()); // system_name
        pSliceMetricsStmt.setString(3, h.getPc()); // pc
        pSliceMetricsStmt.setString(4, h.getPoolId()); // pool_id
        pSliceMetricsStmt.setString(5, h.getSliceName()); // slice_name
        pSliceMetricsStmt.setString(6, h.getPdbName()); // pdb_name
        pSliceMetricsStmt.setInt(7, h.getNumPCObservers()); // num_observers
        pSliceMetricsStmt.setInt(8, h.getNumMissing()); // num_missing
        pSliceMetricsStmt.setBinaryDouble(9, h.getReqRateSuccess()); // req_rate_succ
        pSliceMetricsStmt.setBinaryDouble(10, h.getReqRateOther()); // req_rate_other
        pSliceMetricsStmt.setBinaryDouble(11, h.getRespTime()); // response_time
        pSliceMetricsStmt.setBinaryDouble(12, h.getActiveTime()); // active_time
        pSliceMetricsStmt.setBinaryDouble(13, h.getCpuUse()); // cpu_use
        pSliceMetricsStmt.setBinaryDouble(14, h.getCpuWait()); // cpu_wait
        pSliceMetricsStmt.setBinaryDouble(15, h.getIoUse()); // io_use
        pSliceMetricsStmt.setBinaryDouble(16, h.getIoWait()); // io_wait
        pSliceMetricsStmt.setBinaryDouble(17, h.getGcUse()); // gc_use
        pSliceMetricsStmt.setBinaryDouble(18, h.getGcWait()); // gc_wait

        // Each slice becomes one batched row. All rows are sent by the single executeBatch below,
        // which returns one update count per row.
        pSliceMetricsStmt.addBatch();
      }

      // Execute all of the inserts.
      int[] updateCounts = pSliceMetricsStmt.executeBatch();
      m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "writeSPSliceMetrics() updateCounts is " + Arrays.toString(updateCounts));
    }
    finally
    {
      // The statement is closed even when binding or executing fails, and the SQLException is
      // still passed up to insertHistData.
      close(pSliceMetricsStmt);
    }
  }

  /**
   * Private method to write list of PCMetrics objects to the persistent store.
   *
   * @param pcMetrics
   * @throws SQLException
   */
  private void writePCMetrics(List<HistPCMetrics> pcMetrics) throws SQLException
  {
    // Historical Data - Insert pc_metrics Statement.
    String pcMetricsStatementStr = ArchiverOperationSQLStatement.ARCHIVER_OP_SQL_INSERT_PC_METRICS.sql();
    m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "GIMR insert pc metrics statement string is: " + pcMetricsStatementStr);

    OraclePreparedStatement pPCMetricsStmt = null; // Insert pc_metrics statement.
    try {
      // Works like writeSPSliceMetrics: one batched insert per HistPCMetrics, committed later by
      // insertHistData.
      pPCMetricsStmt = (OraclePreparedStatement)m_SQLConnection.prepareCall(pcMetricsStatementStr);
      m_SQLConnection.setAutoCommit(false);
      for (HistPCMetrics h : pcMetrics) {
        m_SQLConnection.setAutoCommit(false);
        // A pc row stores both its start and end cycle, each converted to a Timestamp through its
        // millisecond value.
        pPCMetricsStmt.setTimestamp(1, new Timestamp(h.getStartTime().toDate().getTime())); // start_time
        pPCMetricsStmt.setTimestamp(2, new Timestamp(h.getEndTime().toDate().getTime())); // end_time
        pPCMetricsStmt.setString(3, h.getSystemName()); // system_name
        pPCMetricsStmt.setString(4, h.getPcName()); // pc
        pPCMetricsStmt.setBinaryDouble(5, h.getPsm()); // psm

        pPCMetricsStmt.addBatch();
      }

      // Execute all of the inserts.
      int[] updateCounts = pPCMetricsStmt.executeBatch();
      m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "writePCMetrics() updateCounts is " + Arrays.toString(updateCounts));
    }
    finally
    {
      close(pPCMetricsStmt);
    }
  }

  /**
   * Private method to write list of SPDisplayName objects to the persistent store.
   *
   * @param displayNames
   * @throws SQLException
   */
  private void writeSPDisplayNames(List<HistSPDisplayName> displayNames) throws SQLException
  {
    // Historical Data - Insert SPDisplayNames Statement.
    String spDisplayNamesStatementStr = ArchiverOperationSQLStatement.ARCHIVER_OP_SQL_INSERT_SP_DISPLAY_NAMES.sql();
    m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "GIMR insert sp display names statement string is: " +
        spDisplayNamesStatementStr);

    OraclePreparedStatement pSPDisplayNamesStmt = null; // Insert sp_display_names statement.
    try {
      // Works like the other writers: one batched insert per display name, left uncommitted for
      // insertHistData.
      pSPDisplayNamesStmt = (OraclePreparedStatement)m_SQLConnection.prepareCall(spDisplayNamesStatementStr);
      m_SQLConnection.setAutoCommit(false);
      for (HistSPDisplayName h : displayNames) {
        m_SQLConnection.setAutoCommit(false);
        // The display name is keyed by its cycle, system name and server pool id, matching the
        // columns the query later joins on.
        pSPDisplayNamesStmt.setTimestamp(1, new Timestamp(h.getCycleId().toDate().getTime())); // timestamp
        pSPDisplayNamesStmt.setString(2, h.getSystemName()); // system_name
        pSPDisplayNamesStmt.setString(3, h.getSpId()); // server_pool_id
        pSPDisplayNamesStmt.setString(4, h.getDisplayName()); // display_name

        pSPDisplayNamesStmt.addBatch();
      }

      // Execute all of the inserts.
      int[] updateCounts = pSPDisplayNamesStmt.executeBatch();
      m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "writeSPDisplayNames() updateCounts is " + Arrays.toString(updateCounts));
    }
    finally
    {
      close(pSPDisplayNamesStmt);
    }
  }

  /**
   * Method to get the GIMRCapability for the current cycle.
   *
   * @param operations
   * @param cycleId
   * @return GIMRCapability
   * @throws Exception
   */
  private GIMRCapability getGIMRCap(GIMROperations operations, CycleId cycleId) throws Exception
  {
    // Prefers a capability the request already carries. Otherwise it queries GIMR through a
    // fetcher that is created on first use with this connection and kept in the inherited
    // m_GIMRCapFetcher field.
    GIMRCapability gimrCap = null;
    if (! operations.gimrCapKnown())
    {
      if (m_GIMRCapFetcher == null)
      {
        m_GIMRCapFetcher = new GIMRCapabilityFetcherImpl(this);
      }
      gimrCap = m_GIMRCapFetcher.queryGIMRCap(cycleId);
    }
    else
    {
      gimrCap = operations.getGIMRCap();
    }

    // A missing capability from either source is treated as an internal error rather than as
    // unsupported history.
    if (gimrCap == null)
    {
      throw new WLMUncheckedInternalErrorException("Wlmf-3016");
    }

    return gimrCap;
  }

  /**
   * Method to perform cleanup against the persistent store.
   *
   * @param operations
   * @param cycleId
   * @return SystemHistory
   */
  private SystemHistory cleanup(GIMROperations operations, CycleId cycleId)
  {
    // Runs two PL/SQL lifecycle calls on the qos schema. The first asks whether cleanup is
    // required, and the second performs it only when the first answer is 1.
    m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "ArchiverConnection starting cleanup, check if cleanup is needed is " +
        operations.getCheckIfCleanupNeeded());

    List<DataCollectionError> errList = new ArrayList<>();
    List<GIMRCapability> capList = new ArrayList<>();
    SystemHistory retValues = new SystemHistoryImpl();

    // Lifecycle - check cleanup Statement.
    String chkClnupStatementStr = ArchiverOperationSQLStatement.ARCHIVER_OP_SQL_CHK_CLNUP.sql();

    // Lifecycle - perform cleanup Statement.
    String doClnupStatementStr = ArchiverOperationSQLStatement.ARCHIVER_OP_SQL_DO_CLNUP.sql();
    m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "GIMR cleanup statement string is: " + chkClnupStatementStr);

    // cClnup2 stays null unless cleanup is actually performed, and the finally block depends on
    // that.
    CallableStatement cClnup = null; // Call lifecycle.
    CallableStatement cClnup2 = null; // Call lifecycle.
    try
    {
      // The open-connection, configuration and capability steps work as in queryHistData and share
      // the same cached capability.
      DataCollectionError error = ensureOpenConnection(cycleId);
      if (error != null)
      {
        errList.add(error);
      }
      else if (! m_GIMRConfigured)
      {
        // The query did not throw, but GIMR is not configured.  No need to return
        // a capability
      }
      else
      {
        // Connection is open, and GIMR is configured.
        if (m_gimrCap == null)
        {
          m_gimrCap = getGIMRCap(operations, cycleId);
          if (m_gimrCap.getGIMRMetricsHistory() == false)
          {
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.SEVERE, "Capabilities do not support the historical data cleanup operation");
            throw new WLMUncheckedInternalErrorException("Wlmf-3016");
          }
        }

        capList.add(m_gimrCap);
        retValues = retValues.addRows(GIMRCapability.class, capList);

        // Query to check if cleanup actions are needed.
        cClnup = m_SQLConnection.prepareCall(chkClnupStatementStr);
        // Parameter 2 passes the schema name to the lifecycle function, and parameter 1 receives
        // its integer result.
        cClnup.setString(2, "qos");
        cClnup.registerOutParameter(1, java.sql.Types.INTEGER);
        cClnup.execute();
        int clnupNeeded = cClnup.getInt(1);

        // Only the value 1 counts as needed. Any other value, including 0, skips the cleanup call.
        String clnupNeededStr = (clnupNeeded == 1) ? "needed" : "not needed";
        m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "GIMR cleanup is " + clnupNeededStr);

        if (clnupNeeded == 1)
        {
          // Need to perform cleanup.
          m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "GIMR cleanup statement string is: " + doClnupStatementStr);
          // The cleanup call is built and executed only after the check, so a second statement is
          // never prepared when nothing needs pruning.
          cClnup2 = m_SQLConnection.prepareCall(doClnupStatementStr);
          cClnup2.setString(2, "qos");
          cClnup2.registerOutParameter(1, java.sql.Types.INTEGER);
          cClnup2.execute();

          // A return of 0 is taken as success and fires the GIMRCleanupReturnsSuccess test hook.
          // Any other value is only logged as a warning and is not reported as a
          // DataCollectionError.
          int retVal = cClnup2.getInt(1);
          m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "GIMR cleanup where cleanup is needed, return from cleanup() is " + retVal);

          // Assert that a zero return value is success.
          if (retVal == 0)
          {
            // Call the test hook interface to tell the listener that the cleanup operation has succeeded
            m_testHookDispatcher.invoke(TestHookLocation.GIMRCleanupReturnsSuccess, this);
          }
          else
          {
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.WARNING, "GIMR cleanup did not return success, return value is " + retVal);
          }
        }
      }
    }
    catch (WLMUncheckedInfrastructureProblemException wuipe)
    {
      throw wuipe;
    }
    catch (Exception e)
    {
      // SQL failures in either lifecycle call become DataCollectionErrors for the cycle, except
      // for infrastructure problems, which are rethrown above.
      errList = handleGIMRException(e, cycleId);
    }
    finally
    {
      close(cClnup);
      // The second statement exists only when cleanup was required, so it is closed only in that
      // case.
      if (cClnup2 != null)
      {
        close(cClnup2);
      }
    }

    // Errors are added after the statements are closed, so the result carries the capability, when
    // one was obtained, together with any errors.
    if (!errList.isEmpty())
    {
      retValues = retValues.addRows(DataCollectionError.class, errList);
    }

    m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "clnup returning data " + retValues.toString());

    return retValues;
  }
}
