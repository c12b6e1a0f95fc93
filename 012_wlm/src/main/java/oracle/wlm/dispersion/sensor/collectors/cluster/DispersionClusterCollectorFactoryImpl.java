/*
 * Creates cluster collectors, handing each one the ServiceManager given to this factory at
 * construction, so every collector it makes shares that single instance.
 */
package oracle.wlm.dispersion.sensor.collectors.cluster;

import oracle.wlm.dbwlm.servicemgmt.ServiceManager;
import oracle.wlm.dispersion.infra.DispersionContext;
import oracle.wlm.dispersion.sensor.collectors.DispersionCollectorProvider;

/**
 * Implementation of the Factory for the {@link DispersionClusterCollector}
 */
public class DispersionClusterCollectorFactoryImpl implements DispersionClusterCollectorFactory {

  private final ServiceManager m_serviceManager;

  public DispersionClusterCollectorFactoryImpl(ServiceManager serviceManager) {
    m_serviceManager = serviceManager;
  }

  @Override
  public DispersionClusterCollector create(String endPoint, DispersionContext context,
                                           DispersionCollectorProvider<DispersionClusterCollector> provider) {
    // The provider passed in is kept by the collector, which later casts it to read the topology
    // snapshot.
    return new DispersionClusterCollector(endPoint, context, m_serviceManager, provider);
  }
}
