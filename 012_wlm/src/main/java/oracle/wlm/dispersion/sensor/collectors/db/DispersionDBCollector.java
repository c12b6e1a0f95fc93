/*
 * Marker type for collectors that read metrics from database instances.
 */
package oracle.wlm.dispersion.sensor.collectors.db;

import oracle.wlm.dispersion.sensor.collectors.DispersionCollector;

public interface DispersionDBCollector extends DispersionCollector
{

}
