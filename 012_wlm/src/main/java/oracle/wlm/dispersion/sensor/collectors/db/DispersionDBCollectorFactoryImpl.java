/*
 * Default factory that builds one DispersionDBCollectorImpl per endpoint and hands it the endpoint
 * name, the context and the provider that supplies its connection details.
 */
package oracle.wlm.dispersion.sensor.collectors.db;

import oracle.wlm.dispersion.infra.DispersionContext;
import oracle.wlm.dispersion.sensor.collectors.DispersionCollectorProvider;

public class DispersionDBCollectorFactoryImpl
        implements DispersionDBCollectorFactory
{
    @Override
    public DispersionDBCollector create(String endPoint,
            DispersionContext context,
            DispersionCollectorProvider<DispersionDBCollector> provider)
    {
        return new DispersionDBCollectorImpl(endPoint, context, provider);
    }
}
