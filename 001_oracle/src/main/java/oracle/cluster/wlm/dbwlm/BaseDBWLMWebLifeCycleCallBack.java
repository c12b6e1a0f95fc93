/*
 * Shuts down the DBWLM web application when its servlet context is destroyed; subclasses supply
 * the startup half through contextInitialized. The controller and dispersion runtime are static,
 * so all listener instances share them, and shutdown and isWlmOK act on whatever was stored there.
 * Every failure during shutdown is reported through logException, which writes to standard error
 * when no logger could be obtained.
 */
package oracle.cluster.wlm.dbwlm;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import oracle.cluster.wlm.container.framework.Version;
import oracle.cluster.wlm.container.framework.WLMFactoryContext;
import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.common.log.WLMLogger.WLMLogLevel;
import oracle.wlm.dispersion.infra.DispersionController;
import oracle.wlm.servercommon.exceptions.WLMException;
import oracle.wlm.servercommon.exceptions.WLMRuntimeException;

/**
 * Abstract Web container call back class used by DBWLM.
 * 
 */
public abstract class BaseDBWLMWebLifeCycleCallBack implements
ServletContextListener
{

  /**
   * Shared by all listener instances; contextDestroyed treats null as "never created" and logs a
   * warning instead of failing.
   */
  protected static DBWLMController s_DBWLMController = null;
  /**
   * Supplies the logger for shutdown; if it is null, the resulting exception is caught below and
   * reported on standard error.
   */
  protected WLMFactoryContext m_WLMFactoryContext = null;
  protected Version m_WLMVersion = null;
  /**
   * Shut down in the finally block, so it stops even when the controller's shutdown throws;
   * skipped when null.
   */
  protected static DispersionController s_dispController = null;

  /*
   * (non-Javadoc)
   * 
   * @see
   * ServletContextListener#contextInitialized(javax.servlet.ServletContextEvent
   * )
   */
  public abstract void contextInitialized(ServletContextEvent sce);

  /**
   * The controller shuts down before the dispersion runtime. If the controller's shutdown throws,
   * dispersion shutdown still runs. Each failure is logged, then rethrown unchecked.
   */
  public void contextDestroyed(ServletContextEvent sce)
  {
    // Stays null if getLogger fails, which makes logException fall back to standard error.
    WLMLogger dbwlmlogger = null;

    try
    {
      dbwlmlogger = m_WLMFactoryContext.getLogger();

      dbwlmlogger.log(WLMLogLevel.FINEST,
          "Unregistering and shutting down DBWLM Application");

      try
      {
        if (s_DBWLMController != null)
        {
          s_DBWLMController.shutdown();
          dbwlmlogger.log(WLMLogLevel.FINEST,
              "Unregistered and destroyed DBWLM Application");
        }
        else
        {
          dbwlmlogger.log(WLMLogLevel.WARNING,
              "DBWLM factory does not exist.");
        }
      }
      finally
      {
        if(s_dispController != null)
        {
          s_dispController.shutdown();
          dbwlmlogger.log(WLMLogLevel.FINEST,"Dispersion runtime has been stopped");
        }
      }
    }
    catch (WLMException we)
    {
      logException(dbwlmlogger, false, we);
      // Checked WLM exceptions are wrapped because contextDestroyed cannot declare them.
      throw new RuntimeException(we);
    }
    catch (WLMRuntimeException wlmre)
    {
      logException(dbwlmlogger, false, wlmre);
      throw wlmre;
    }
    catch (RuntimeException re)
    {

      logException(dbwlmlogger, false, re);
      throw re;

    }
    catch (Exception e)
    {
      logException(dbwlmlogger, false, e);
      throw new RuntimeException(e);
    }
    // Errors are logged as well before being rethrown.
    catch (Error e)
    {
      logException(dbwlmlogger, false, e);
      throw e;
    }
  }

  /**
   * The startup flag only selects the message wording; contextDestroyed always passes false.
   */
  protected void logException(WLMLogger dbwlmlogger, boolean startup,
      Throwable t) 
  {
    String msg = "A problem occurred during DBWLM "
      + (startup ? "startup : " : "shutdown : ");

    if (dbwlmlogger != null)
      dbwlmlogger.log(WLMLogLevel.SEVERE, msg, t);
    else
    {
      System.err.println("dbwlmlogger init failed."+msg+t.getMessage());
      t.printStackTrace();
    }
  }

  /**
   * Checks the health of both the controller and the dispersion runtime.
   */
  static void isWlmOK()
  {
    // Both static controllers must already be set; this method does not check them for null.
    s_DBWLMController.checkHealth();
    s_dispController.checkHealth();
  }
}
