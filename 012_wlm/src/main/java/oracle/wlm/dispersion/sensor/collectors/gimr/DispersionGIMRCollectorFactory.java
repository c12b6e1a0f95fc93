/*
 * Binds the generic collector factory to GIMR collectors.
 */
package oracle.wlm.dispersion.sensor.collectors.gimr;

import oracle.wlm.dispersion.sensor.collectors.DispersionCollectorFactory;

public interface DispersionGIMRCollectorFactory
        extends DispersionCollectorFactory<DispersionGIMRCollector>
{
}
