package oracle.wlm.servercommon.util;

import oracle.wlm.common.log.WLMLogger;

/**
 * A named thread that logs what it dies of.
 */
public class WLMThread extends Thread
{
  public WLMThread(Runnable r, String name, WLMLogger logger)
  {
    super(r, name);
    setUncaughtExceptionHandler((t, e) ->
        logger.log(WLMLogger.WLMLogLevel.SEVERE, "Uncaught exception in thread " + t.getName(), e));
  }
}
