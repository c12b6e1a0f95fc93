/*
 * Source of GIMR connection details, plus a check of whether the repository accepts a login.
 */
package oracle.wlm.dispersion.sensor.collectors.gimr;

import oracle.wlm.dispersion.sensor.collectors.DispersionAdapterException;
import oracle.wlm.dispersion.sensor.collectors.DispersionCollectorProvider;

public interface GIMRAdapter
{
    DispersionCollectorProvider.ConnectionInfo getGIMRConnectionInfo() throws DispersionAdapterException;

    boolean isAvailable();
}
