/*
 * Binds the generic collector factory to database instance collectors.
 */
package oracle.wlm.dispersion.sensor.collectors.db;

import oracle.wlm.dispersion.sensor.collectors.DispersionCollectorFactory;

public interface DispersionDBCollectorFactory
        extends DispersionCollectorFactory<DispersionDBCollector>
{
}
