/*
 * Wraps a periodic component that, on each cycle, asks the service manager which servers run
 * database instances and which of them report RED memory pressure. It stops database services on
 * servers that newly come under pressure and starts them again once the pressure is gone. Between
 * cycles the component remembers which servers it has stopped, so it stops a server once and
 * restarts it only after a successful stop. MPAModule itself only builds the component and hands
 * it to the framework through getWLMComponent.
 */
package oracle.wlm.dbwlm.mpa;

import static oracle.wlm.common.log.WLMLogger.WLMLogLevel.FINEST;

import java.util.Set;
import java.util.TreeSet;

import oracle.cluster.wlm.container.framework.WLMComponent;
import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMMediator;
import oracle.cluster.wlm.container.framework.WLMPeriodicComponent;
import oracle.wlm.dbwlm.servicemgmt.MPAKnobSensors;
import oracle.wlm.dbwlm.servicemgmt.MPARunningInstances;
import oracle.wlm.dbwlm.servicemgmt.ServiceManager;

/**
 * The memory pressure module. Each cycle it stops the database services on every server under
 * memory pressure, so no new work lands there, and starts them again once the pressure is gone.
 */
public class MPAModule
{
  /**
   * Cycle period passed to the periodic component after the initial argument 0.
   */
  private static final int MPA_CYCLE_PERIOD = 10;

  private final MPAComponent m_component;

  public MPAModule(WLMMediator mediator, WLMInstanceContext ctxt, ServiceManager serviceManager)
  {
    m_component = new MPAComponent(mediator, ctxt, serviceManager);
  }

  public WLMComponent getWLMComponent()
  {
    return m_component;
  }

  private static final class MPAComponent extends WLMPeriodicComponent
  {
    private final ServiceManager m_serviceManager;
    /**
     * Servers whose services this component stopped and has not yet restarted. A server is added
     * only when the stop reports success and removed only when the start reports success, so a
     * failed call is tried again on the next cycle.
     */
    private final Set<String> m_stoppedServers = new TreeSet<>();

    MPAComponent(WLMMediator mediator, WLMInstanceContext ctxt, ServiceManager serviceManager)
    {
      super(mediator, ctxt, "MPA", 0, MPA_CYCLE_PERIOD);
      m_serviceManager = serviceManager;
    }

    @Override
    protected void runCycle()
    {
      // Sensors are read only for databases that are running now. A server with no reading counts
      // as not under pressure, because isUnderMemoryPressure matches only "RED".
      MPARunningInstances running = m_serviceManager.getRunningDBInstances();
      MPAKnobSensors sensors = m_serviceManager.getMPASensors(running.getDatabases());
      m_WLMInstanceContext.getMPALogger().log(FINEST, "MPA cycle: " + running + " " + sensors);
      for (String server : running.getServers())
        if (sensors.isUnderMemoryPressure(server) && !m_stoppedServers.contains(server)
            && m_serviceManager.stopDBServicesOnServer(server))
          m_stoppedServers.add(server);
      // Loops over a copy because entries are removed from m_stoppedServers inside the loop, and
      // removing from the live TreeSet while iterating it would throw
      // ConcurrentModificationException. A stopped server that is missing from this cycle's
      // sensors reads as not under pressure and is restarted.
      for (String server : new TreeSet<>(m_stoppedServers))
        if (!sensors.isUnderMemoryPressure(server) && m_serviceManager.startDBServicesOnServer(server))
          m_stoppedServers.remove(server);
    }
  }
}
