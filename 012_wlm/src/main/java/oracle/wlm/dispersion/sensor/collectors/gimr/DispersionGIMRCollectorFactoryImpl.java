/*
 * Default factory that builds one DispersionGIMRCollectorImpl per endpoint and passes it the
 * endpoint name, the context and the provider used for its connection details.
 */
package oracle.wlm.dispersion.sensor.collectors.gimr;

import oracle.wlm.dispersion.infra.DispersionContext;
import oracle.wlm.dispersion.sensor.collectors.DispersionCollectorProvider;

public class DispersionGIMRCollectorFactoryImpl
        implements DispersionGIMRCollectorFactory
{
    @Override
    public DispersionGIMRCollector create(String endPoint,
            DispersionContext context,
            DispersionCollectorProvider<DispersionGIMRCollector> provider)
    {
        return new DispersionGIMRCollectorImpl(endPoint, context, provider);
    }
}
