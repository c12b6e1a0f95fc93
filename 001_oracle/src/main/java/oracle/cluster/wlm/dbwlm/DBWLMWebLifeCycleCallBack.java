package oracle.cluster.wlm.dbwlm;

import javax.servlet.ServletContextEvent;

import oracle.cluster.wlm.container.framework.Version;
import oracle.cluster.wlm.container.framework.WLMFactoryContext;
import oracle.wlm.common.log.WLMCommonLogger;
import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.dispersion.infra.DispersionController;

/**
 * The listener the web application registers (WEB-INF/web.xml): on deployment it starts the
 * DBWLM controller and then the dispersion runtime. The WLM version is the context parameter
 * "oracle.wlm.version"; the log goes to dbwlm0.xml in the QoS directory.
 */
public class DBWLMWebLifeCycleCallBack extends BaseDBWLMWebLifeCycleCallBack
{
  @Override
  public void contextInitialized(ServletContextEvent sce)
  {
    WLMLogger dbwlmlogger = null;
    try
    {
      final WLMLogger logger = new WLMCommonLogger("dbwlm");
      dbwlmlogger = logger;
      m_WLMVersion = new Version(sce.getServletContext().getInitParameter("oracle.wlm.version"));
      final Version version = m_WLMVersion;
      m_WLMFactoryContext = new WLMFactoryContext()
      {
        @Override
        public WLMLogger getLogger()
        {
          return logger;
        }

        @Override
        public Version getVersion()
        {
          return version;
        }
      };
      dbwlmlogger.log(WLMLogger.WLMLogLevel.INFO, "Starting DBWLM Application version " + version);
      s_DBWLMController = new DBWLMController(m_WLMFactoryContext);
      s_DBWLMController.initialize();
      s_dispController = new DispersionController(m_WLMFactoryContext);
      s_dispController.initialize();
    }
    catch (RuntimeException | Error e)
    {
      logException(dbwlmlogger, true, e);
      throw e;
    }
    catch (Exception e)
    {
      logException(dbwlmlogger, true, e);
      throw new RuntimeException(e);
    }
  }
}
