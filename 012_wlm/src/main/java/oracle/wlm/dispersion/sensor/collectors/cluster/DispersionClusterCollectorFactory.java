package oracle.wlm.dispersion.sensor.collectors.cluster;

import oracle.wlm.dispersion.sensor.collectors.DispersionCollectorFactory;

/**
 * Factory Interface for the {@link DispersionClusterCollector}
 */
public interface DispersionClusterCollectorFactory extends DispersionCollectorFactory<DispersionClusterCollector> {

}
