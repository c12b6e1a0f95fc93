/*
 * Supplies both GIMR lookups: a thin JDBC URL built from srvctl output, and the QOS password from
 * the cluster wallet. Failures are not thrown. They come back as a DataCollectionError inside
 * ProviderReturn, tagged with the cycle and the domain id.
 */
package oracle.wlm.dbwlm.gimr;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.cluster.wallet.CLSW;
import oracle.cluster.wallet.CLSWException;
import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.dbwlm.srvm.CommunicationException;
import oracle.wlm.dbwlm.srvm.SRVMAdapter;
import oracle.wlm.gimr.ConnectStringProvider;
import oracle.wlm.gimr.PasswordFetcher;
import oracle.wlm.gimr.ProviderReturn;
import oracle.wlm.rulefacts.DataCollectionError;
import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.topology.PhysDomain;
import oracle.wlm.servercommon.util.TestHookDispatcher;

/**
 * Finds the management repository (GIMR) of the cluster: its connect string from srvctl and the
 * password of its user QOS from the cluster wallet (type MGMTDB, named by the cluster).
 */
public class GimrAdapter implements ConnectStringProvider, PasswordFetcher
{
  private static final String WALLET_TYPE = "MGMTDB";
  private static final String QOS_USER = "QOS";
  /**
   * Captures the first non-space token after "is running on node", which is used as the host.
   */
  private static final Pattern RUNNING_NODE = Pattern.compile("is running on node (\\S+)");

  private final WLMLogger m_logger;

  /**
   * The adapter has no test hooks of its own.
   */
  public GimrAdapter(TestHookDispatcher thd, WLMLogger logger)
  {
    m_logger = logger;
  }

  /**
   * "" when the cluster has no GIMR; an error when it has one that is not running.
   */
  @Override
  public ProviderReturn getGIMRConnectString(CycleId cycleId, PhysDomain physDomain)
  {
    // A new adapter is made on each call; no srvctl state is kept between calls.
    SRVMAdapter srvm = new SRVMAdapter(m_logger);
    List<String> config;
    try
    {
      config = srvm.srvctl("config", "mgmtdb");
    }
    catch (CommunicationException ce)
    {
      // A failing "config" command is read as no GIMR at all, not as an error, and is logged only
      // at FINEST.
      m_logger.log(WLMLogger.WLMLogLevel.FINEST, "No GIMR: " + ce.getMessage());
      return new ProviderReturn("");
    }
    try
    {
      // The first status line that names a node wins. For example, node n1 with PDB name p gives
      // jdbc:oracle:thin:@//n1/p.
      for (String line : srvm.srvctl("status", "mgmtdb"))
      {
        Matcher m = RUNNING_NODE.matcher(line);
        if (m.find())
          return new ProviderReturn("jdbc:oracle:thin:@//" + m.group(1) + "/"
              + SRVMAdapter.value(config, "PDB name"));
      }
      // Exit status -1 marks the not-running case, where no command failed.
      return new ProviderReturn(new DataCollectionError(cycleId, physDomain.getId(),
          DataCollectionError.ErrorType.GIMR, -1, "GIMR is not running"));
    }
    catch (CommunicationException ce)
    {
      return new ProviderReturn(new DataCollectionError(cycleId, physDomain.getId(),
          DataCollectionError.ErrorType.GIMR, ce.getExitStatus(), ce.getMessage()));
    }
  }

  @Override
  public ProviderReturn getGIMRPassword(CycleId cycleId, PhysDomain physDomain)
  {
    CLSW clsw = CLSW.getInstance();
    try
    {
      clsw.initializeCLSW();
      try
      {
        // String.getBytes uses the platform default charset.
        return new ProviderReturn(clsw.getSecret(WALLET_TYPE, physDomain.getId(), QOS_USER).getBytes());
      }
      finally
      {
        // Runs whether getSecret returns or throws; if initializeCLSW fails, this is skipped.
        clsw.terminateCLSW();
      }
    }
    catch (CLSWException clswe)
    {
      // Any wallet error, whether from init, lookup or terminate, becomes a CRED error carrying
      // the wallet's code.
      return new ProviderReturn(new DataCollectionError(cycleId, physDomain.getId(),
          DataCollectionError.ErrorType.CRED, clswe.getCode(), clswe.getMessage()));
    }
  }
}
