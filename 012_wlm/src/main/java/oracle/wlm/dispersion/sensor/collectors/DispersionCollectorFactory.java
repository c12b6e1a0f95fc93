package oracle.wlm.dispersion.sensor.collectors;

import oracle.wlm.dispersion.infra.DispersionContext;

/**
 * Abstraction for Dispersion Collector Factory
 * Creates the collector for an end point, so collector providers
 * are not aware of the actual collector classes
 */
public interface DispersionCollectorFactory<T extends DispersionCollector> {
    /**
     * The provider is passed in so the built collector can keep it, as DispersionCommonCollector
     * does.
     */
    public T create(
            String endPoint,
            DispersionContext context,
            DispersionCollectorProvider<T> collectorProvider);
}
