/*
 * Adds nothing to HistoryConnectionProviderImpl: the constructor hands all five collaborators
 * straight to it, and no method is overridden, so the database runtime opens its GIMR connections
 * through the inherited code.
 */
package oracle.wlm.dbwlm.dbruntime;

import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.dbwlm.history.HistoryConnectionProviderImpl;
import oracle.wlm.gimr.ConnectStringProvider;
import oracle.wlm.gimr.PasswordFetcher;
import oracle.wlm.servercommon.util.TestHookDispatcher;
import oracle.wlm.util.TimeSource;

/**
 * The GIMR connections of the database runtime: those of the history schema.
 */
public class DbrtGIMRConnectionProviderImpl extends HistoryConnectionProviderImpl
{
  public DbrtGIMRConnectionProviderImpl(PasswordFetcher passwordFetcher,
      ConnectStringProvider connectStringProvider, WLMLogger logger, TimeSource timeSource,
      TestHookDispatcher testHook)
  {
    super(passwordFetcher, connectStringProvider, logger, timeSource, testHook);
  }
}
