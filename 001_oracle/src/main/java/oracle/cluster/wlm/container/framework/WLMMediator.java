package oracle.cluster.wlm.container.framework;

import java.util.ArrayList;
import java.util.List;

import oracle.cluster.wlm.container.framework.WLMComponent.ComponentStatus;
import oracle.cluster.wlm.container.framework.WLMServiceCommon.WLMDeployment;
import oracle.wlm.dbwlm.servicemgmt.ServiceManager;

/**
 * Takes the components of one WLM instance through their life together, in the order they were
 * registered (deactivation in reverse order). The instance runs while the tasks are active.
 */
public class WLMMediator
{
  private final List<WLMComponent> m_components = new ArrayList<>();
  private final ServiceManager m_serviceManager;
  private boolean m_Running = false;
  private boolean m_Enabled = true;
  private WLMDeployment m_Deployment = WLMDeployment.MEASURE;

  public WLMMediator(ServiceManager serviceManager)
  {
    m_serviceManager = serviceManager;
  }

  /**
   * A component that is registered already is not added again.
   */
  public synchronized void registerWLMComponent(WLMComponent component)
  {
    if (!m_components.contains(component))
      m_components.add(component);
  }

  /**
   * Initializes and cross-registers every component, then starts them when the instance is
   * enabled.
   */
  public synchronized void init()
  {
    for (WLMComponent c : m_components)
    {
      c.init();
      c.m_Status = ComponentStatus.INITIALIZED;
    }
    for (WLMComponent c : m_components)
      c.crossRegister();
    if (m_Enabled)
      start();
  }

  public synchronized void start()
  {
    if (m_Running)
      return;
    for (WLMComponent c : m_components)
    {
      c.activateTasks();
      c.m_Status = ComponentStatus.ACTIVATED;
    }
    m_Running = true;
  }

  public synchronized void stop()
  {
    if (!m_Running)
      return;
    m_Running = false;
    RuntimeException failure = null;
    for (int i = m_components.size() - 1; i >= 0; i--)
    {
      try
      {
        m_components.get(i).deactivateTasks();
        m_components.get(i).m_Status = ComponentStatus.DEACTIVATED;
      }
      catch (RuntimeException e)
      {
        if (failure == null)
          failure = e;
        else
          failure.addSuppressed(e);
      }
    }
    if (failure != null)
      throw failure;
  }

  /**
   * Stops, unregisters and destroys every component. They stay registered.
   */
  public synchronized void shutdown()
  {
    stop();
    for (WLMComponent c : m_components)
      c.unRegister();
    for (WLMComponent c : m_components)
    {
      c.destroy();
      c.m_Status = ComponentStatus.DESTROYED;
    }
  }

  public synchronized List<WLMComponent> getWLMComponents()
  {
    return new ArrayList<>(m_components);
  }

  public ServiceManager getServiceManager()
  {
    return m_serviceManager;
  }

  public synchronized boolean isRunning()
  {
    return m_Running;
  }

  public synchronized boolean isEnabled()
  {
    return m_Enabled;
  }

  public synchronized WLMDeployment getWLMDeployment()
  {
    return m_Deployment;
  }

  /**
   * Takes the status kept in stable storage; init starts the components only when enabled.
   */
  public synchronized void setStatus(boolean enabled, WLMDeployment deployment)
  {
    m_Enabled = enabled;
    m_Deployment = deployment;
  }
}
