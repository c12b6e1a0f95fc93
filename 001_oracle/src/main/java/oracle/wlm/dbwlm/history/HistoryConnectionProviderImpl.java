/*
 * Builds archive connections for a physical domain. The constructor stores the collaborators. Each
 * createGIMRConnection call then creates a new ArchiverConnection from those stored objects plus
 * the domain it is given.
 */
package oracle.wlm.dbwlm.history;

import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.dbwlm.gimr.GIMRCapabilityFetcher;
import oracle.wlm.dbwlm.gimr.GIMRConnectionProvider;
import oracle.wlm.gimr.ConnectStringProvider;
import oracle.wlm.gimr.PasswordFetcher;
import oracle.wlm.servercommon.topology.PhysDomain;
import oracle.wlm.servercommon.util.TestHookDispatcher;
import oracle.wlm.util.TimeSource;

public class HistoryConnectionProviderImpl
    implements GIMRConnectionProvider
{
  public HistoryConnectionProviderImpl(final PasswordFetcher passwordFetcher,
                                       final ConnectStringProvider gimrConnectStringProvider,
                                       final WLMLogger logger,
                                       final TimeSource timeSource,
                                       TestHookDispatcher testHook)
  {
    m_passwordFetcher = passwordFetcher;
    m_connStringProvider = gimrConnectStringProvider;
    m_GIMRCapFetcher = null; // no capability fetcher is supplied
    m_logger = logger;
    m_timeSource = timeSource;
    m_testHookDispatcher = testHook;
  }

  @Override
  public ArchiverConnection createGIMRConnection(PhysDomain physd)
  {
    // Nothing is cached, so two calls for the same domain give two separate connections. They
    // share the same stored password fetcher, connect string provider, logger, time source and
    // test hook.
    return new ArchiverConnection(m_passwordFetcher, m_connStringProvider, m_GIMRCapFetcher, physd, m_logger, m_timeSource, m_testHookDispatcher);
  }

  private final PasswordFetcher m_passwordFetcher;
  private final ConnectStringProvider m_connStringProvider;
  /**
   * Holds null in every instance, because the only constructor assigns null, and that null is
   * passed to each ArchiverConnection unchanged.
   */
  private final GIMRCapabilityFetcher m_GIMRCapFetcher;
  private final WLMLogger m_logger;
  private final TimeSource m_timeSource;
  private final TestHookDispatcher m_testHookDispatcher;
}
